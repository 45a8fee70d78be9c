/*
 * Collects one CmdProperty per executed command, along with the environment and user properties,
 * and renders them as a plain-text summary. The pass count treats return code 0 as passing.
 */
package eldavia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Command model class.
*/
public class CommandModel {
	
	public static String target = ""; 
	
	public ArrayList cmdlist = new ArrayList();

	public boolean bEnglish = false;

	public EnvModel envModel = new EnvModel();

	public Hashtable properties = new Hashtable();


	/**
	 * Add command property
	 * 
	 * @param cmd
	 *            Command property
	 */
	public void add(CmdProperty cmd) {
		cmdlist.add(cmd);
	}
	
	public int getPassCount() {
		int m = 0;
		for (int i = 0; i < cmdlist.size(); i++) {
			// Trim drops the trailing newline left after the logged result flag, so "0\n" counts
			// as a pass. A non-numeric code throws NumberFormatException.
			int ret = Integer.parseInt(((CmdProperty) cmdlist.get(i)).returnCode
					.trim());
			if (ret == 0)
				m++;
		}
		return m;
	}
	

	/** ******************************************* */
	/** ***************** Serialize *************** */
	/** ******************************************* */ 
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// environment
		sb.append(this.envModel.toString());

		sb.append("############### Summary ###############\n");
		sb.append("Total commands: ").append(cmdlist.size()).append("\n");
		// Command list
		for (int i = 0; i <= cmdlist.size() - 1; i++) {
			CmdProperty cmd = (CmdProperty) cmdlist.get(i);
			sb.append(cmd.toString());

		}

		// user defined properties
		Enumeration e = properties.keys();
		// Hashtable key order is unspecified, so property lines may appear in any order.
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			sb.append(name).append("=").append(properties.get(name)).append(
					"\n");
		}

		return sb.toString();
	}
}

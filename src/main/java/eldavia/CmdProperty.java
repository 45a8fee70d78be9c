/*
 * Holds the details of one executed command. toString prints ID, target, description, command line
 * and return code as labelled lines, but not the output.
 */
package eldavia;

/**
 * Command property class, the record of one command.
*/
public class CmdProperty {

	public String cid;

	public String name;

	public String desc;

	public String commandLine;

	public String output;

	public String returnCode;


	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ID: ").append(cid).append("\n");
		sb.append("Target: ").append(name).append("\n");
		sb.append("Description: ").append(desc).append("\n");
		sb.append("Command Line: ").append(commandLine).append("\n");
		// String.valueOf turns a null returnCode into the text "null", so trim never meets a null
		// reference.
		sb.append("Return Code: ").append(String.valueOf(returnCode).trim()).append("\n");
		sb.append("\n");
		return sb.toString();
	}
}

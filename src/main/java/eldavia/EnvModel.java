/*
 * Snapshots the JVM's system properties and the current time when constructed, and formats them as
 * the environment section of the text summary. main prints one snapshot for a quick check.
 */
package eldavia;

import java.util.Date;
import java.util.Properties;

/** ******************************************* */
/** *************** Environment class ********* */
/** ******************************************* */
class EnvModel {
	public String OS;

	public String locale;

	public Date date;

	public String tester;
	
	public String java_path;
	
	public String java_version;
	
	public String ant_path;
	
	public String ant_version;
	

	/**
	 * Class constructor
	 */
	public EnvModel() {
		// Collect all system properties
		Properties sysprop = System.getProperties();
		// Each field is null if its property is absent.
		locale = (String) sysprop.get("user.language");
		OS =  (String) sysprop.get("os.name");
		// Time of construction, not of any command run.
		date = new Date();
		tester = (String) sysprop.get("user.name");
		java_path = (String) sysprop.get("java.home");
		java_version = (String) sysprop.get("java.version");
		ant_path = (String) sysprop.get("ant.file");
		ant_version = (String) sysprop.get("ant.version");
	}
	
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("############### Environment ###############").append("\n");
		sb.append("OS: ").append(OS).append("\n");
		sb.append("Locale: ").append(locale).append("\n");
		// Date prints via Date.toString in the default time zone.
		sb.append("Date: ").append(date).append("\n");
		sb.append("Tester:").append(tester).append("\n");
		sb.append("Java Path: ").append(java_path).append("\n");
		sb.append("Java Version: ").append(java_version).append("\n");
		// Ant lines are left out when those properties are missing, while the other fields print
		// "null" instead.
		if(ant_path != null)sb.append("Ant Path: ").append(ant_path).append("\n");
		if(ant_version != null)sb.append("Ant Version: ").append(ant_version).append("\n");
		sb.append("\n");
		return sb.toString();
	}
	
	public static void main(String[] args){
		EnvModel env = new EnvModel();
		System.out.println(env);
	}
}

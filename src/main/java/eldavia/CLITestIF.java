/*
 * Constants shared by the Ant logger and command task: task names, output markers, report
 * settings.
 */
package eldavia;

public interface CLITestIF {
	
	String CMDTEST_TAG = "cmd";
	
	String ECHO_TAG = "echo";
	
	/**
	 * Logged around each command line so the logger can cut it out.
	 */
	String COMMAND_SEPERATOR = "     ---------------------------------------------        "; 
	
	String RETURN_FLAG = "Result: ";
	
	String NEWLINE = "\n";
	
	String UTF_ENCODING = "UTF-8";
	
	String REPORTNAME = "report";
	
	String REPORTEXT = ".html";
	
	String TEMPLATE = "test_output.template";
	
	String DEFAULT_TARGET = "all";
	
	String HELP_TARGET = "help";
	
	String PROP_CMDPATH="cmdpath";

	int READLENGTH = 1024*10;
}

package eldavia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.ExecTask;
import org.apache.tools.ant.types.Commandline;

/**
* A Eldavia task that execute one command line.
*/
public class EldaviaTask extends ExecTask implements CLITestIF {
	
	private String cmdpath = "";
	
	private List argulines = new ArrayList();

    public void addArg(Commandline.Argument cmdParam){
		argulines.add(cmdParam);
	}

	public void init() throws BuildException {
		// Ant calls init before attribute setters, so setExecutable sees this prefix; cmdpath
		// "/opt/bin" and executable "ls" give "/opt/bin/ls".
		cmdpath = getProject().getProperty(PROP_CMDPATH);
    if(cmdpath == null) cmdpath = "";
    if(!cmdpath.equals(""))
      cmdpath += File.separator;
  }

	/**
	 * Find the executable in the cmdpath directory, where it is set.
	 */
	public void setExecutable(String value) {
		super.setExecutable(cmdpath + value);
	}

	/**
	 * Do Cmd task.
	 */
	public void execute() throws BuildException {
		
		// Without resolving, the prefixed path is used exactly as given.
		setResolveExecutable(false);
		// With no arg elements, the command line is used unchanged.
		if(argulines.size() == 0) {
			exec();
			return;
		}
		// Arguments are rebuilt from the arg elements, skipping empty ones.
		cmdl.clearArgs();
		for(int i=0; i < argulines.size(); i++){
			Commandline.Argument argu = (Commandline.Argument) argulines.get(i);
			// "*" marks an argument that is left out
			if(argu.getParts().length == 0 || argu.getParts()[0].equals("*"))
				continue;
			cmdl.addArguments(argu.getParts());
		}
			
		exec();
	}
	
	private void exec() throws BuildException{
		// EldaviaLogger parses these three lines, so their order must stay separator, command
		// line, separator.
		log(COMMAND_SEPERATOR, Project.MSG_INFO);
		log(cmdl.toString(), Project.MSG_INFO);
		log(COMMAND_SEPERATOR, Project.MSG_INFO);
		super.execute();
	}
}

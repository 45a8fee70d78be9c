package eldavia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;

/**
* It will be instantiated and published as a listener to the project at the start of a build.
* It can be configured in the command line. 
*/
public class EldaviaLogger extends DefaultLogger implements CLITestIF {

	private CommandModel model = new CommandModel();

	private String cmdout;

	private String echoMsg;

	private int taskIdIndex;

	/**
	 * Fired when a target is started.
	 */
	public void targetStarted(BuildEvent event) {
		// Reset per target so cid reads "target_N", with N counting cmd tasks in that target from
		// 1.
		taskIdIndex = 0;
		// Echo text builds up over the whole target, so a command's desc holds every echo logged
		// in its target so far.
		echoMsg = "";
	}

	/**
	 * Fired before a task is started.
	 */
	public void taskStarted(BuildEvent event) {
		// Cleared at every task start so only the current task's messages get parsed.
		cmdout = "";
		String taskName = event.getTask() == null ? ""
				: event.getTask().getTaskName();
		if (taskName.equals(CMDTEST_TAG))
			taskIdIndex++;
	}

	/**
	 * Fired when a task finishes execution.
	 */
	public void taskFinished(BuildEvent event) {
		// Tasks that logged no cmd output, such as echo, add no entry to the model.
		if (!"".equals(cmdout)) {
			createModel(cmdout, echoMsg, event);
		}
	}

	/**
	 * Print a summary and generate the test report.
	 */
	public void buildFinished(BuildEvent event) {
		String reportFileName = REPORTNAME + REPORTEXT;
		try{
			// Relative name, so the report lands in the working directory and replaces any earlier
			// one.
			writeToFile(reportFileName, genReport(model));
			event.getProject().log(model.toString(), Project.MSG_INFO);
			StringBuilder resultSummary = new StringBuilder();
			resultSummary.append("\n").append("Executed result Total(pass/fail): ")
						.append(model.cmdlist.size());
			resultSummary.append("(").append(model.getPassCount()).append("/")
						.append(model.cmdlist.size()-model.getPassCount()).append(")").append("\n");
			resultSummary.append("Please check detail report from ")
						.append(new File(reportFileName).getAbsolutePath()).append("\n");
			printMessage(resultSummary.toString(), err, event.getPriority());
		}catch(Exception ex){
			// The "" prefix turns a null message into the text "null".
			printMessage("" + ex.getLocalizedMessage(), err, event.getPriority());
			ex.printStackTrace();
		}
	}

	/**
	 * Fired on every log message.
	 */
	public void messageLogged(BuildEvent event) {
		// the cmd's separators, command line and output are info messages, kept in quiet mode too
		if (event.getPriority() > Math.max(msgOutputLevel, Project.MSG_INFO)) {
			return;
		}

		String taskName = event.getTask() == null ? ""
				: event.getTask().getTaskName();
		if (taskName.equals(ECHO_TAG))
			echoMsg += event.getMessage();
		if (taskName.equals(CMDTEST_TAG))
			cmdout += (event.getMessage() + NEWLINE);
		
	}

	/**
	 * Create the command model from cmd output.
	 * 
	 * @param str
	 * @param echoMsg
	 */
	private void createModel(String str, String echoMsg, BuildEvent event) {
		int first = 0;
		int sec = 0;

		String targetName = event.getTarget().getName();
		// Expected layout is "SEP\ncmdline\nSEP\noutput...Result: code"; the +1 skips the newline
		// after the first separator and sec - 1 drops the one before the second, so "SEP\nls
		// -l\nSEP" gives "ls -l".
		first = str.indexOf(COMMAND_SEPERATOR, first);
		sec = str.indexOf(COMMAND_SEPERATOR, first + 1);
		CmdProperty cmdProperty = new CmdProperty();
		cmdProperty.commandLine = str.substring(first
				+ COMMAND_SEPERATOR.length() + 1, sec - 1);

		cmdProperty.name = targetName;
		cmdProperty.cid = targetName + "_" + taskIdIndex;
		cmdProperty.desc = echoMsg;

		// This starts right after the second separator, so output begins with a newline.
		String tmpStr = str.substring(sec + COMMAND_SEPERATOR.length());
		// The last match is taken, so a "Result: " printed earlier by the command itself stays
		// part of output.
		int last = tmpStr.lastIndexOf(RETURN_FLAG);
		if (last != -1) {
			cmdProperty.output = tmpStr.substring(0, last);
			// This keeps the trailing newline; getPassCount trims it.
			cmdProperty.returnCode = tmpStr.substring(last
					+ RETURN_FLAG.length());
		} else {
			cmdProperty.output = tmpStr;
			// a cmd that could not run or failed the build has no return code
			cmdProperty.returnCode = event.getException() == null ? "0" : "-1";
		}
		model.add(cmdProperty);
	}
	
	/**
	 * Generate html code for test report.
	 * 
	 * @param model
	 *            Command model, all commands and environments
	 * @return html code
	 * @throws Exception
	 */
	private String genReport(CommandModel model) throws Exception {
		String template = "";
		try {
			template = retrieveReportTemplate();
			// The exception is caught below, so an empty template yields an empty report file.
			if (template.equals("")) {
				throw new Exception(
						"The report template is empty, please make sure the template file \""
								+ TEMPLATE + "\" exists in the jar file.");
			}
			// generate summary
			template = genSummary(model, template);

			// replace variable
			String flagStr = "<%data%>";
			StringBuffer varStrBuf = new StringBuffer();
			
			for (int i = 0; i < model.cmdlist.size(); i++) {
				CmdProperty cmd = (CmdProperty) (model.cmdlist.get(i));
				varStrBuf.append("<tr style=\"background-color: rgb(204, 255, 255); vertical-align: top;\">").append("\n");
				// The anchor name is cid, which the index links built in genSummary point to.
				varStrBuf.append("<td><a name=").append(cmd.cid).append("></a>").append("<a href=\"#report_top\">Top</a></td>").append("\n");
				// Command line and output are escaped because they are raw process text.
				varStrBuf.append("<td>").append(convert2HtmlChar(cmd.commandLine)).append("</td>").append("\n");
				varStrBuf.append("<td>Return:").append(cmd.returnCode).append("</td>").append("\n");
				varStrBuf.append("</tr>").append("\n");
				varStrBuf.append("<tr>").append("\n");
				varStrBuf.append("<td colspan=\"3\"><pre>")
							.append(convert2HtmlChar(cmd.output)).append("</pre></td>")
							.append("\n");
				varStrBuf.append("</tr>").append("\n");
			}

			template = replaceStr(template, flagStr, varStrBuf.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return template;
	}

	/**
	 * Generate the html code of summary part.
	 * 
	 * @param model
	 *            Command model, all commands and environments
	 * @return html code
	 * @throws Exception
	 */
	String genSummary(CommandModel model, String template) throws Exception {

		// environment
		template = replaceStr(template, "<%locale%>", model.envModel.locale);
		// Each placeholder is replaced only at its first occurrence and must be in the template,
		// or replaceStr throws.
		template = replaceStr(template, "<%date%>", model.envModel.date.toString());
		template = replaceStr(template, "<%os%>", model.envModel.OS);
		
		StringBuffer test_sum = new StringBuffer();
		// Reads "total(pass/fail)", e.g. 5 commands with 3 passing gives "5(3/2)".
		test_sum.append(model.cmdlist.size()).append("(").append(model.getPassCount()).append("/")
		.append(model.cmdlist.size()-model.getPassCount()).append(")");
		template = replaceStr(template, "<%summary%>", test_sum.toString());		
		
		String flagStr = "<%index_data%>";
		StringBuffer arrayStr = new StringBuffer();
	
		for (int i = 0; i < model.cmdlist.size(); i++) {
			CmdProperty cmd = (CmdProperty) (model.cmdlist.get(i));
			arrayStr.append("<tr>").append("\n");
			arrayStr.append("<td>").append("<a href=\"").append("#").append(cmd.cid).append("\">")
			.append(cmd.name).append("</a></td>").append("\n");
			arrayStr.append("<td>").append(convert2HtmlChar(cmd.commandLine)).append("</td>").append("\n");
			arrayStr.append("<td><p align=\"center\">").append(cmd.returnCode).append("</p></td>").append("\n");
			arrayStr.append("</tr>").append("\n");
		}
		
		// replace index data
		template = replaceStr(template, flagStr, arrayStr.toString());

		return template;
	}

	/**
	 * Retrieve the html template from resource.
	 * 
	 * @return html text
	 */
	private String retrieveReportTemplate() {
		char[] CBuffer = new char[READLENGTH];
		InputStreamReader template = null;
		int Count = 0;
		StringWriter tmp = new StringWriter();

		try {
			// Loaded from the classpath root and decoded as UTF-8.
			template = new InputStreamReader(EldaviaLogger.class
					.getResourceAsStream("/" + TEMPLATE), UTF_ENCODING);

			while ((Count = template.read(CBuffer, 0, READLENGTH)) > 0) {
				tmp.write(CBuffer, 0, Count);
			}
			template.close();
			tmp.flush();
			tmp.close();
		} catch (IOException ioex) {
			// On a read error, the text read so far is returned.
			log("IOException while retrieving the report template.");
		}
		return tmp.toString();
	}

	/**
	 * Convert <, > and & to html character.
	 * 
	 * @param original
	 * 
	 * @return
	 */
	private String convert2HtmlChar(String original) {
		// Only <, > and & are escaped, e.g. "a<b&c" becomes "a&lt;b&amp;c"; quotes pass through
		// unchanged.
		StringBuffer bufferIn = new StringBuffer(original);
		StringBuffer bufferOut = new StringBuffer();
		for (int i = 0; i < bufferIn.length(); i++) {
			if (bufferIn.charAt(i) == '<') {
				bufferOut.append("&lt;");
			} else if (bufferIn.charAt(i) == '>') {
				bufferOut.append("&gt;");
			} else if (bufferIn.charAt(i) == '&') {
				bufferOut.append("&amp;");
			} else {
				bufferOut.append(bufferIn.charAt(i));
			}
		}
		return bufferOut.toString();
	}

	/**
	 * Replace flag with the specified string.
	 * 
	 * @param text
	 * @param flagStr
	 * @param varStr
	 * @return the replaced string
	 * @throws Exception
	 */
	private String replaceStr(String text, String flagStr, String varStr)
			throws Exception {
		// Only the first occurrence is replaced; a missing flag gives index -1 and substring
		// throws.
		int index = text.indexOf(flagStr);
		text = text.substring(0, index) + varStr
				+ text.substring(index + flagStr.length());
		return text;
	}

	/**
	 * Write message to file.
	 * 
	 * @param filename
	 * @param msg
	 * @throws Exception
	 */
	private void writeToFile(String filename, String msg) throws Exception {
		// With append false, an existing file is overwritten.
		FileOutputStream outFile = new FileOutputStream(new File(filename),
				false);
		outFile.write(msg.getBytes());
		outFile.close();
	}
}

/*
 * Runs real Ant builds with EldaviaLogger attached and the cmd task bound to EldaviaTask. Each
 * test wraps a build-file body in a default target and runs it. It then reads the report file
 * named by the CLITestIF constants and checks its HTML and the pass/fail summary on the logger's
 * error stream. The report is deleted after every test. The last test instead captures System.out
 * around EnvModel.main.
 */
package eldavia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs small build files through Ant with EldaviaLogger as the logger.
*/
public class EldaviaLoggerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The path is relative, so it resolves against the working directory, not the temporary
	 * folder, which is why it is deleted after each test.
	 */
	private File report = new File(CLITestIF.REPORTNAME + CLITestIF.REPORTEXT);

	private ByteArrayOutputStream err = new ByteArrayOutputStream();

	/**
	 * Read by run when it configures the logger, so a test must change it before calling run.
	 */
	private int level = Project.MSG_INFO;

	@After
	public void deleteReport() {
		// Without this, a later test could read an earlier test's report.
		report.delete();
	}

	/**
	 * Run the target's body as "ant -logger eldavia.EldaviaLogger" does and return report.html.
	 */
	private String run(String body, String cmdpath) throws Exception {
		// TemporaryFolder refuses an existing name, so run can be called only once per test.
		File buildFile = folder.newFile("build.xml");
		FileWriter writer = new FileWriter(buildFile);
		writer.write("<project default=\"all\"><taskdef name=\"cmd\" classname=\"eldavia.EldaviaTask\"/>"
				+ "<target name=\"all\">" + body + "</target></project>");
		writer.close();
		Project project = new Project();
		EldaviaLogger logger = new EldaviaLogger();
		logger.setMessageOutputLevel(level);
		logger.setOutputPrintStream(new PrintStream(new ByteArrayOutputStream()));
		logger.setErrorPrintStream(new PrintStream(err));
		project.addBuildListener(logger);
		// Build start is fired before parsing, so the logger has begun before any task event
		// arrives.
		project.fireBuildStarted();
		project.init();
		// The property is set before the build file is configured, so it is visible when the build
		// runs; null leaves it unset.
		if (cmdpath != null)
			project.setUserProperty(CLITestIF.PROP_CMDPATH, cmdpath);
		ProjectHelper.configureProject(project, buildFile);
		BuildException error = null;
		// A failing target is captured rather than thrown, so fireBuildFinished always runs and
		// the report can still be read.
		try {
			project.executeTarget(project.getDefaultTarget());
		} catch (BuildException e) {
			error = e;
		}
		project.fireBuildFinished(error);
		return new String(Files.readAllBytes(report.toPath()), "UTF-8");
	}

	@Test
	public void reportsPassingAndFailingCommands() throws Exception {
		// The XML entities decode, so sh receives echo 'a<b>&c'; the report must show them escaped
		// again.
		String html = run("<echo>passes</echo><cmd executable=\"echo\"><arg value=\"passed\"/></cmd>"
				+ "<echo>fails</echo><cmd executable=\"sh\"><arg value=\"-c\"/>"
				+ "<arg value=\"echo 'a&lt;b&gt;&amp;c'; exit 3\"/></cmd>", null);
		assertTrue(html, html.contains("<td>echo passed</td>"));
		// An argument containing spaces appears quoted in the reported command line.
		assertTrue(html, html.contains("<td>sh -c \"echo 'a&lt;b&gt;&amp;c'; exit 3\"</td>"));
		assertTrue(html, html.contains("<pre>\npassed\n</pre>"));
		assertTrue(html, html.contains("<pre>\na&lt;b&gt;&amp;c\n</pre>"));
		assertTrue(html, html.contains("Return:0"));
		assertTrue(html, html.contains("Return:3"));
		// Two commands ran, with echo 0 passing and exit 3 failing; the plain echo tasks are not
		// counted.
		assertTrue(html, html.contains("2(1/1)"));
		assertTrue(err.toString(), err.toString().contains("Executed result Total(pass/fail): 2(1/1)"));
	}

	@Test
	public void reportsCommandsInQuietMode() throws Exception {
		level = Project.MSG_WARN;
		// Here &gt;&amp;2 decodes to >&2, sending "warn" to stderr; at WARN level, stdout "out"
		// must still reach the report.
		String html = run("<cmd executable=\"sh\"><arg value=\"-c\"/><arg value=\"echo out; echo warn &gt;&amp;2; exit 2\"/></cmd>", null);
		assertTrue(html, html.contains("\nout\n"));
		assertTrue(html, html.contains("Return:2"));
		assertTrue(err.toString(), err.toString().contains("Executed result Total(pass/fail): 1(0/1)"));
	}

	@Test
	public void reportsCommandThatCannotRunAsFailed() throws Exception {
		// A command that cannot start is reported with return -1 and counted as a failure.
		String html = run("<cmd executable=\"no-such-command\"/>", null);
		assertTrue(html, html.contains("Return:-1"));
		assertTrue(err.toString(), err.toString().contains("Executed result Total(pass/fail): 1(0/1)"));
	}

	@Test
	public void leavesOutStarArguments() throws Exception {
		// Each "*" value and the empty arg line are dropped from both the displayed command line
		// and the actual arguments.
		String html = run("<cmd executable=\"echo\"><arg value=\"*\"/><arg value=\"one\"/>"
				+ "<arg value=\"*\"/><arg line=\"\"/><arg value=\"two\"/></cmd>", null);
		assertTrue(html, html.contains("<td>echo one two</td>"));
		assertTrue(html, html.contains("<pre>\none two\n</pre>"));
		assertFalse(html, html.contains("*"));
	}

	@Test
	public void findsExecutableInCmdpath() throws Exception {
		File dir = folder.newFolder("bin");
		File script = new File(dir, "hello");
		FileWriter writer = new FileWriter(script);
		writer.write("#!/bin/sh\necho hello from \"$1\"\n");
		writer.close();
		script.setExecutable(true);
		String html = run("<cmd executable=\"hello\"><arg value=\"cmdpath\"/></cmd>", dir.getPath());
		// The executable is expected to be resolved to its full path inside the cmdpath directory.
		String commandLine = dir.getPath() + File.separator + "hello cmdpath";
		assertTrue(html, html.contains("<td>" + commandLine + "</td>"));
		assertTrue(html, html.contains("<pre>\nhello from cmdpath\n</pre>"));
	}

	@Test
	public void envModelMainPrintsEnvironment() {
		// System.out is swapped only around the call and restored in finally, so later output is
		// unaffected.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			EnvModel.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().contains("OS: " + System.getProperty("os.name") + "\n"));
		assertTrue(out.toString(), out.toString().contains("Java Version: " + System.getProperty("java.version") + "\n"));
	}
}

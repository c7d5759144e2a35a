/*
 * Drives the jdbcsql program end to end by swapping System.out and System.in around a call to
 * jdbcsql.main, feeding it typed lines and asserting on the captured text. Each test gets a fresh
 * temp directory in which the @BeforeEach method builds, through jdbcsql itself, a fruit table
 * whose three rows the tests count on: ids 1 to 3, prices 2.5, 10 and null. Use-file tests also
 * read the logs jdbcsql writes under a log directory relative to the working directory, not the
 * temp directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * jdbcsql's jobs, run through its main as a user runs it, typing lines at its prompt.
 */
class JdbcsqlTest
{
	@TempDir
	Path dir;
	/**
	 * Database file path in this test's temp directory, passed to jdbcsql as its connection
	 * string.
	 */
	String db;

	// Gives one line per read, as a terminal does; then end of input, which ends jdbcsql
	static class Typed extends InputStream
	{
		/**
		 * Lines to hand out in order; next indexes the one the following read returns.
		 */
		private final String[] lines;
		private int next;

		Typed(String... lines) { this.lines = lines; }

		/**
		 * Any caller that reads a byte at a time gets an exception here rather than data.
		 */
		public int read() { throw new UnsupportedOperationException(); }

		/**
		 * Each call encodes one whole line as UTF-8, appends the newline and copies it at off,
		 * returning its byte count; "exit" gives 5. Once next reaches the array length it returns
		 * -1.
		 */
		public int read(byte[] b, int off, int len)
		{
			if (next == lines.length)
				return -1;
			byte[] line = (lines[next++] + "\n").getBytes(StandardCharsets.UTF_8);
			System.arraycopy(line, 0, b, off, line.length);
			return line.length;
		}
	}

	/**
	 * Returns everything jdbcsql printed for the given typed lines and arguments. The real streams
	 * are saved first and restored in finally, so a main that throws does not leave later tests
	 * printing into this buffer; the PrintStream autoflushes so output reaches the buffer as it is
	 * written.
	 */
	static String run(String[] typed, String... args)
	{
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		System.setIn(new Typed(typed));
		try
		{
			jdbcsql.main(args);
		}
		finally
		{
			System.setOut(out);
			System.setIn(in);
		}
		// ByteArrayOutputStream.toString decodes with the platform default charset.
		return buffer.toString();
	}

	/**
	 * Lets a call pass typed lines and command-line arguments as two separate lists; typed() with
	 * no lines means input ends at the first read.
	 */
	static String[] typed(String... lines) { return lines; }

	@BeforeEach
	void fruit()
	{
		// Giving db as the only argument connects jdbcsql to it before the typed statements run.
		db = dir.resolve("shop.db").toString();
		run(typed("create table fruit (id integer primary key, name varchar(20), price real);",
			"insert into fruit values (1, 'apple', 2.5), (2, 'pear', 10), (3, 'plum', null);"), db);
	}

	/**
	 * Writes text to a file in the temp directory and returns its path, for use files, lists and
	 * pool files.
	 */
	Path write(String name, String text) throws Exception
	{
		return Files.writeString(dir.resolve(name), text);
	}

	@Test
	void startShowsHeaderHelpAndRefusesUnknownOption()
	{
		// No connection string and only exit typed, so the output is the start banner and a single
		// prompt, which must end with a blank line then "> ".
		String out = run(typed("exit"));
		assertTrue(out.startsWith("Belretix JDBC SQL program"), out);
		assertTrue(out.contains("1.4.0") && out.contains(System.getProperty("os.name")), out);
		assertTrue(out.endsWith("\n\n> "), out);
		// With no typed lines the first read returns -1; ending on that must print no error line.
		assertFalse(run(typed()).contains("*E*"), "end of input ends jdbcsql");
		assertTrue(run(typed(), "-help").contains("java jdbcsql [connection_string] [options]"));
		assertTrue(run(typed(), "-bogus").contains("*E* Unknown command line: -bogus"));
	}

	@Test
	void connectForms()
	{
		// Starting connected, this disconnects, reconnects with "connect to", connects again with
		// the readonly option, tries a write, then connects to a path whose directory does not
		// exist.
		String out = run(typed("disconnect", "connect to " + db, "connect " + db + " with readonly",
			"insert into fruit values (4, 'fig', 1);", "connect " + dir.resolve("no/such/dir.db")), db);
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
		// occurrences: the start, "connect to" and the readonly connect make 3, and the failed
		// connect adds none.
		assertEquals(3, out.split("Connected to " + db, -1).length - 1, out);
		assertTrue(out.contains("Disconnected"), out);
		assertTrue(out.contains("*E* attempt to write a readonly database"), out);
		assertTrue(out.contains("*E* unable to open database file"), out);
	}

	@Test
	void sqlPrintsRowsCountsAndErrors()
	{
		// The first select spans two typed lines and runs once the semicolon arrives; the final
		// select comes after a disconnect.
		String out = run(typed("select name, price from fruit", " where id < 3;",
			"update fruit set price = price + 1 where price is not null;", "delete from fruit where id = 3;",
			"create table empty (x int);", "select * from nosuch;", "disconnect", "select 1;"), db);
		// Each column is padded to the wider of header and value plus two spaces between: "price"
		// is 5 wide, so 2.5 is followed by two spaces, and pear's 10 prints as 10.0.
		assertTrue(out.contains("name   price\n-----  -----\napple  2.5  \npear   10.0 \n"), out);
		assertTrue(out.contains("2 rows returned"), out);
		// The update changes only the two non-null prices, ids 1 and 2, and the delete removes id
		// 3, so both plural and singular wording are checked.
		assertTrue(out.contains("2 rows affected\n") && out.contains("1 row affected\n"), out);
		// The create table statement returns no rows and is reported this way.
		assertTrue(out.contains("No result set."), out);
		assertTrue(out.contains("*E* no such table: nosuch"), out);
		assertTrue(out.contains("*E* This statement requires a connection to an environment file"), out);
	}

	@Test
	void qualifyCountsRecords()
	{
		// Prices 2.5 and 10 exceed 2 while plum's null does not, giving 2; the table name comes
		// back in upper case.
		String out = run(typed("qualify fruit where price > 2;", "qualify fruit where name = 'pear';"), db);
		assertTrue(out.contains("2 FRUIT records qualify"), out);
		assertTrue(out.contains("1 FRUIT record qualifies"), out);
	}

	@Test
	void clientSettings()
	{
		// With page length 3 the select pauses for the paging prompt, where the empty line
		// continues and q quits. Paging is then turned off, the timer wraps one select, and with
		// termination off a line with no semicolon runs by itself.
		String out = run(typed("set pagelength 3", "select id from fruit;", "", "q", "set pagelength 0",
			"set timer on", "select id from fruit;", "set timer off", "set termination off", "select 7 as seven",
			"set errors never", "set nonsense on"), db);
		assertTrue(out.contains("Press <RETURN> to continue, 'Q' to quit or '/' to stop paging ..."), out);
		assertTrue(out.contains("Elapsed "), out);
		assertTrue(out.contains("seven\n-----\n7"), out);
		// Only known keywords are accepted after set errors (abort and exit are used in other
		// tests), so never is refused.
		assertTrue(out.contains("*E* Invalid errors syntax"), out);
		assertTrue(out.contains("*E* Unrecognized SET option [nonsense on]"), out);
	}

	@Test
	void serverSettingsReachTheServer()
	{
		// top 2 cuts the three-row select to two rows; page length 0 keeps a paging prompt from
		// stopping the read.
		String out = run(typed("set pagelength 0", "set top 2", "select id from fruit;"), db);
		assertTrue(out.contains("2 rows returned"), out);
	}

	@Test
	void debugTracesTheDriverUntilOff() throws Exception
	{
		Path trace = dir.resolve("trace.log");
		// Tracing goes to the named file only until set debug off, so the second select must not
		// reach it.
		run(typed("set debug on file=" + trace, "select 'one';", "set debug off", "select 'two';"), db);
		String log = Files.readString(trace);
		assertTrue(log.contains("SQL: select 'one'"), log);
		assertFalse(log.contains("two"), log);
	}

	@Test
	void useOneFileInline() throws Exception
	{
		// use echoes each line it reads, "> " before a statement's first line and ">> " before its
		// continuation lines.
		Path use = write("one.sql", "select name from fruit\n where id = 2;\nqualify fruit where id > 0;\n");
		String out = run(typed("use " + use), db);
		assertTrue(out.contains("> select name from fruit\n>>  where id = 2;\n"), out);
		assertTrue(out.contains("pear") && out.contains("3 FRUIT records qualify"), out);
	}

	@Test
	void useFilesInThreadsWithTestsAndCommon() throws Exception
	{
		// Lines starting with ; are marker lines: the common block's connect shows up once in each
		// of a.sql's two numbered logs, and a.sql also holds two TEST sections.
		String connect = "; <COMMON>\nconnect " + db + ";\n; <END_COMMON>\n";
		Path a = write("a.sql", connect + "; <TEST=1>\nselect count(*) from fruit;\n; <TEST=2>\nselect 2;\n");
		Path b = write("b.sql", connect + "select 'b' as b;\n");
		write("list.txt", a + "\n" + b + "\n");
		// The first use names both files with two files and two threads; the second reads the file
		// names from list.txt given in parentheses and adds benchmark rates.
		String out = run(typed("use " + a + ", " + b + " with files=2 threads=2 timer",
			"use (" + dir.resolve("list.txt") + ") with benchmark"));
		// Each of the two use commands prints one total line for its two files.
		assertEquals(2, out.split("Total \\(2 files\\)", -1).length - 1, out);
		assertTrue(out.contains("per second per thread"), out);
		// Numbered logs are named after the file plus a thread number and sit under the log
		// directory of the working directory.
		String logs = Files.readString(Path.of("log", "a.sql.1")) + Files.readString(Path.of("log", "a.sql.2"));
		assertEquals(2, logs.split("Connected to ", -1).length - 1, logs);
		assertTrue(logs.contains("> select count(*) from fruit;\n\ncount(*)") && logs.contains("> select 2;"), logs);
		// The unnumbered log of a file carries the overall elapsed time.
		assertTrue(Files.readString(Path.of("log", "a.sql")).contains("Total elapsed: "));
	}

	@Test
	void useFilesRunOnTheConnectionString() throws Exception
	{
		Path plain = write("plain.sql", "insert into fruit values (4, 'fig', 1);\n");
		Path span = write("span.sql", "select 1;\nselect name from fruit\n where id = 2;\n");
		// Here the files come from options after the connection string, so they run on that
		// connection with no connect of their own.
		run(typed(), db, "-use=" + plain + ", " + span, "-files=2", "-threads=2");
		String logs = Files.readString(Path.of("log", "plain.sql.1")) + Files.readString(Path.of("log", "plain.sql.2"))
			+ Files.readString(Path.of("log", "span.sql.1")) + Files.readString(Path.of("log", "span.sql.2"));
		assertTrue(logs.contains("1 row affected"), logs);
		assertTrue(logs.contains("> select name from fruit\n>>  where id = 2;\n\nname\n----\npear"), logs);
		// Without threads, a file's output goes to a log with no number suffix.
		run(typed(), db, "-use=" + plain + ", " + span, "-files=2");
		assertTrue(Files.readString(Path.of("log", "span.sql")).contains("pear"));
	}

	@Test
	void useStopsAtTheFirstErrorWithErrorsAbort() throws Exception
	{
		Path use = write("err.sql", "select * from nosuch;\nselect 'after' as x;\n");
		// With errors abort, use stops at the failing select, so the second statement's output
		// never appears.
		String out = run(typed("set errors abort", "use " + use), db);
		assertTrue(out.contains("*E* no such table: nosuch"), out);
		assertFalse(out.contains("after"), out);
		// with errors exit, one file's error stops a file that is still running, and the run waits for it
		String slow = "select count(*) from (with recursive c(x) as (select 1 union all select x+1 from c where x < 2000000) select x from c);\n";
		// The recursive count to 2000000, run ten times, keeps slow.sql busy long enough for
		// err.sql's failure to reach it; Total elapsed in its log shows the run waited, and the
		// missing "last" shows it was stopped before its final select.
		run(typed(), db, "-use=" + use + ", " + write("slow.sql", slow.repeat(10) + "select 'last' as x;\n"), "-files=2", "-errors=exit", "-timer");
		String log = Files.readString(Path.of("log", "slow.sql"));
		assertTrue(log.contains("Total elapsed: ") && !log.contains("last"), log);
		// and under THREADS, a worker's error stops its file, which stops the other file's workers
		run(typed(), db, "-use=" + use + ", " + dir.resolve("slow.sql"), "-files=2", "-threads=2", "-errors=exit");
		log = Files.readString(Path.of("log", "slow.sql")) + Files.readString(Path.of("log", "slow.sql.1")) + Files.readString(Path.of("log", "slow.sql.2"));
		// slow.sql's shared and numbered logs must hold neither its final select nor an error of
		// its own.
		assertFalse(log.contains("last") || log.contains("*E*"), log);
	}

	@Test
	void versionsAndHelp()
	{
		// help pages its text; the empty line continues and q quits before the command-line
		// options section is printed.
		String out = run(typed("versions", "help", "", "q"));
		assertTrue(out.contains("Belretix server (stand-in)       1.4.0"), out);
		// Version labels are padded to a fixed width, so the expected text puts the run-time OS
		// name after that padding.
		assertTrue(out.contains("Operating system                 " + System.getProperty("os.name")), out);
		assertTrue(out.contains("JdbcSQL Help") && out.contains("Press <RETURN>"), out);
		assertFalse(out.contains("Command line options:"), out);
	}

	@Test
	void connectionPools() throws Exception
	{
		// A pool file naming the commons DBCP BasicDataSourceFactory, the driver class and a URL;
		// it defines a pool through -pool=name=file or set pool, or can be connected to by its own
		// path.
		Path pool = write("pool.properties", "factory=org.apache.commons.dbcp2.BasicDataSourceFactory\n"
			+ "driverClassName=belretix.jdbc.OdxJDBCDriver\nurl=jdbc:belretix:" + db + "\n");
		// Pool p comes from the command line and q from set pool; connect takes either name or the
		// file's path, and each connection is reported under what was given.
		String out = run(typed("connect p", "select count(*) as n from fruit;", "set pool q=" + pool,
			"connect q", "select name from fruit where id = 1;", "connect " + pool, "select max(id) from fruit;"),
			"-pool=p=" + pool);
		assertTrue(out.contains("Connected to p") && out.contains("Connected to q"), out);
		assertTrue(out.contains("Connected to " + pool), out);
		assertTrue(out.contains("n\n-\n3") && out.contains("apple") && out.contains("max(id)\n-------\n3"), out);
	}

	@Test
	void commandLineOptions() throws Exception
	{
		// -cmd runs its semicolon-separated commands and -exit ends the program afterwards, so the
		// typed select never runs; -odxnet expects a port number.
		String out = run(typed("select 'typed';"), db, "-cmd=select name from fruit where id = 1;qualify fruit where id = 2",
			"-exit", "-odxnet=7556");
		assertTrue(out.contains("apple") && out.contains("1 FRUIT record qualifies"), out);
		assertFalse(out.contains("typed"), out);
		// With termination off, the -cmd text runs with no trailing semicolon.
		assertTrue(run(typed(), db, "-termination=off", "-cmd=select 5 as five", "-exit").contains("five"));
		assertTrue(run(typed(), "-termination=x").contains("*E* Invalid termination syntax"));
		assertTrue(run(typed(), "-odxnet=abc").contains("*E* Invalid port number"));
		// A -use file that does not exist is reported by its name.
		assertTrue(run(typed(), "-use=" + new File(dir.toFile(), "none.sql")).contains("none.sql doesn't exist"));
		assertTrue(run(typed(), "-cmd=").contains("*E* Invalid CMD syntax"));
	}
}

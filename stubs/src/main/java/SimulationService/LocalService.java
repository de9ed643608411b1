/*
 * Most operations on a session first read its properties through session, which throws a
 * RemoteException for an unknown ID. Most then finish through set, which appends a timestamped
 * line to session.log and returns the message the client shows. Each run thread is kept in the
 * shared runs map. killSimulation removes the thread and sets IDLE but does not stop it. done sets
 * DONE only while the finishing thread is still the mapped one, so a killed run still writes its
 * files but leaves the status alone.
 */
package SimulationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import SimulationService.pstubs.PCDppPortType;
import SimulationService.stubs.CDppPortType;

/**
 * Stand-in for the remote simulation service, distributed and parallel, which runs simulations
 * across other machines: a plain service inside the client, behind both stub types. Its state is
 * kept under <tmp>/SimulationService: users.properties holds the accounts (at first only "guest",
 * password "guest"), and each session has a folder named by its ID with the uploaded files,
 * session.properties (owner, options, status) and session.log (one line per call). A run goes
 * IDLE -> RUNNING -> DONE in a thread of its own and writes from the uploaded files: tmp.ma (the MA
 * file with each #include(file) line replaced by that uploaded file), parsing.txt when asked for
 * (each setting of tmp.ma under its section), output.out (the events of the event file up to the
 * execution time, "time port value" each) and output.log (one line per message).
 */
public class LocalService implements CDppPortType, PCDppPortType {

	static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "SimulationService");

	static final Pattern INCLUDE = Pattern.compile("#include\\((.*)\\)");

	/** The running simulations by session. */
	static final Map<Integer, Thread> runs = new HashMap<>();

	static File dir(int sessionID) {
		return new File(ROOT, Integer.toString(sessionID));
	}

	static synchronized Properties load(File file) throws RemoteException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		return p;
	}

	static synchronized void save(File file, Properties p) throws RemoteException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	static Properties users() throws RemoteException {
		File file = new File(ROOT, "users.properties");
		if (file.exists())
			return load(file);
		Properties p = new Properties();
		p.setProperty("guest", "guest");
		return p;
	}

	static Properties session(int sessionID) throws RemoteException {
		if (!new File(dir(sessionID), "session.properties").exists())
			throw new RemoteException("There is no session " + sessionID);
		return load(new File(dir(sessionID), "session.properties"));
	}

	/** Sets a session property and records the call in the session log; returns the message. */
	static String set(int sessionID, String key, String value, String message) throws RemoteException {
		Properties p = session(sessionID);
		if (key != null) {
			p.setProperty(key, value);
			save(new File(dir(sessionID), "session.properties"), p);
		}
		try {
			Files.write(new File(dir(sessionID), "session.log").toPath(), (new Date() + " " + message + "\n").getBytes(),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		return message;
	}

	/** Keeps an uploaded file in the session folder under its name. */
	static String upload(int sessionID, String key, String name, DataHandler file) throws RemoteException {
		session(sessionID);
		try (InputStream in = file.getInputStream()) {
			Files.copy(in, new File(dir(sessionID), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		return set(sessionID, key, name, "The file " + name + " was set");
	}

	/** A session file as it is received: the handler is named by the file's path. */
	static DataHandler retrieve(int sessionID, String name) throws RemoteException {
		session(sessionID);
		set(sessionID, null, null, "Retrieved " + name);
		return new DataHandler(new FileDataSource(new File(dir(sessionID), name)) {
			public String getName() {
				return getFile().getPath();
			}
		});
	}

	public int logOn(String user, String password) throws RemoteException {
		if (!password.equals(users().getProperty(user)))
			return -1;
		int id = 1;
		while (dir(id).exists())
			id++;
		Properties p = new Properties();
		p.setProperty("user", user);
		p.setProperty("status", "IDLE");
		save(new File(dir(id), "session.properties"), p);
		set(id, null, null, user + " logged on");
		return id;
	}

	public int logOn(String user, String password, int sessionID) throws RemoteException {
		if (!password.equals(users().getProperty(user)) || !user.equals(session(sessionID).getProperty("user")))
			return -1;
		set(sessionID, null, null, user + " logged on again");
		return sessionID;
	}

	public String logOff(int sessionID) throws RemoteException {
		return set(sessionID, null, null, "Logged off");
	}

	public String[] getUsers(int sessionID) throws RemoteException {
		session(sessionID);
		return new TreeSet<>(users().stringPropertyNames()).toArray(new String[0]);
	}

	public String addUser(int sessionID, String user, String password) throws RemoteException {
		session(sessionID);
		Properties p = users();
		p.setProperty(user, password);
		save(new File(ROOT, "users.properties"), p);
		return set(sessionID, null, null, "The user " + user + " was added");
	}

	public String removeUser(int sessionID, String user) throws RemoteException {
		session(sessionID);
		Properties p = users();
		p.remove(user);
		save(new File(ROOT, "users.properties"), p);
		return set(sessionID, null, null, "The user " + user + " was removed");
	}

	public String setMAFile(int sessionID, String name, DataHandler file) throws RemoteException {
		return upload(sessionID, "ma", name, file);
	}

	public String setEventFile(int sessionID, String name, DataHandler file) throws RemoteException {
		return upload(sessionID, "ev", name, file);
	}

	public String setSupportFile(int sessionID, String name, DataHandler file) throws RemoteException {
		return upload(sessionID, "support", name, file);
	}

	public String setIncludeFile(int sessionID, String name, DataHandler file) throws RemoteException {
		return upload(sessionID, null, name, file);
	}

	public String setGridConfigFile(int sessionID, String name, DataHandler file) throws RemoteException {
		return upload(sessionID, "gc", name, file);
	}

	public String setPartitionFile(int sessionID, String name, DataHandler file) throws RemoteException {
		return upload(sessionID, "partition", name, file);
	}

	public String setDEVSModel(int sessionID, String cppName, DataHandler cppFile, String hName, DataHandler hFile) throws RemoteException {
		upload(sessionID, null, cppName, cppFile);
		return upload(sessionID, null, hName, hFile);
	}

	public String setNumberOfNodes(int sessionID, int nodes) throws RemoteException {
		return set(sessionID, "nodes", Integer.toString(nodes), "The simulation runs on " + nodes + " nodes");
	}

	public String enableParsingInfo(int sessionID) throws RemoteException {
		return set(sessionID, "parsing", "true", "Parsing info. will be generated");
	}

	public String setExecutionTime(int sessionID, String time) throws RemoteException {
		return set(sessionID, "time", time, "The execution time is " + time);
	}

	public String startSimulationService(int sessionID) throws RemoteException {
		if (session(sessionID).getProperty("ma") == null)
			throw new RemoteException("The MA file of session " + sessionID + " is not set");
		String message = set(sessionID, "status", "RUNNING", "The simulation has started");
		Thread run = new Thread(() -> simulate(sessionID));
		synchronized (runs) {
			runs.put(sessionID, run);
		}
		run.start();
		return message;
	}

	public String getStatus(int sessionID) throws RemoteException {
		return session(sessionID).getProperty("status");
	}

	public String killSimulation(int sessionID) throws RemoteException {
		Object run;
		synchronized (runs) {
			run = runs.remove(sessionID);
		}
		if (run == null)
			return set(sessionID, null, null, "No simulation is running");
		return set(sessionID, "status", "IDLE", "The simulation was killed");
	}

	/** Hours:minutes:seconds:milliseconds as milliseconds. */
	static long millis(String time) {
		String[] f = time.trim().split(":");
		return ((Long.parseLong(f[0]) * 60 + Long.parseLong(f[1])) * 60 + Long.parseLong(f[2])) * 1000 + Long.parseLong(f[3]);
	}

	/** The run of a session: writes its results from the uploaded files, then DONE. */
	static void simulate(int sessionID) {
		File dir = dir(sessionID);
		try {
			Properties p = session(sessionID);
			List<String> tmp = new ArrayList<>(), parsing = new ArrayList<>(), out = new ArrayList<>(), log = new ArrayList<>();
			for (String line : Files.readAllLines(new File(dir, p.getProperty("ma")).toPath())) {
				Matcher m = INCLUDE.matcher(line.trim());
				if (m.matches() && new File(dir, m.group(1)).exists())
					tmp.addAll(Files.readAllLines(new File(dir, m.group(1)).toPath()));
				else
					tmp.add(line);
			}
			String section = "";
			for (String line : tmp) {
				line = line.replaceFirst("%.*", "").trim();
				if (line.startsWith("["))
					section = line;
				else if (line.contains(":"))
					parsing.add(section + " " + line.replaceFirst("\\s*:\\s*", " = "));
			}
			if (p.getProperty("ev") != null)
				for (String line : Files.readAllLines(new File(dir, p.getProperty("ev")).toPath())) {
					String[] e = line.replaceFirst("%.*", "").trim().split("\\s+");
					if (e.length < 3 || p.getProperty("time") != null && millis(e[0]) > millis(p.getProperty("time")))
						continue;
					out.add(e[0] + " " + e[1] + " " + e[2]);
					log.add("X / " + e[0] + " / " + e[1] + " / " + e[2]);
				}
			Files.write(new File(dir, "tmp.ma").toPath(), tmp);
			if (p.getProperty("parsing") != null)
				Files.write(new File(dir, "parsing.txt").toPath(), parsing);
			Files.write(new File(dir, "output.out").toPath(), out);
			Files.write(new File(dir, "output.log").toPath(), log);
			done(sessionID, "The simulation is over: " + out.size() + " output lines");
		} catch (Exception e) {
			try {
				done(sessionID, "The simulation failed: " + e);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
	}

	/** Ends a run with DONE, unless it was killed meanwhile. */
	static void done(int sessionID, String message) throws RemoteException {
		synchronized (runs) {
			if (runs.remove(sessionID) != Thread.currentThread())
				return;
		}
		set(sessionID, "status", "DONE", message);
	}

	public DataHandler retrieveOutputFile(int sessionID) throws RemoteException {
		return retrieve(sessionID, "output.out");
	}

	public DataHandler retrieveSessionLogFile(int sessionID) throws RemoteException {
		return retrieve(sessionID, "session.log");
	}

	public DataHandler retrieveParsingInfoFile(int sessionID) throws RemoteException {
		return retrieve(sessionID, "parsing.txt");
	}

	public DataHandler retrieveTmpFile(int sessionID) throws RemoteException {
		return retrieve(sessionID, "tmp.ma");
	}

	/** logs.zip: the session log and the simulation log. */
	public DataHandler retrieveLogArchive(int sessionID) throws RemoteException {
		session(sessionID);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir(sessionID), "logs.zip")))) {
			for (String name : new String[] { "session.log", "output.log" })
				if (new File(dir(sessionID), name).exists()) {
					zip.putNextEntry(new ZipEntry(name));
					Files.copy(new File(dir(sessionID), name).toPath(), zip);
				}
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
		return retrieve(sessionID, "logs.zip");
	}
}

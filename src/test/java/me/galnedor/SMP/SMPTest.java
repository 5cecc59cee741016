/*
 * Runs SMP end to end on the Server host in org.bukkit.plugin: each test builds jars and a config
 * in a fresh folder, starts SMP with start and sends commands with run. The test object is also
 * the log handler, collecting messages in logs, and the sending player, collecting replies without
 * colour codes; op sets its operator status while hasPermission denies every node.
 */
package me.galnedor.SMP;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;
import java.util.zip.*;

import me.galnedor.SMP.Module.SMPModule;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;
import org.junit.Test;

public class SMPTest extends Handler implements Player {
	static final String JP = "org.bukkit.plugin.java.JavaPlugin";
	List<String> logs = new Vector<String>();
	List<String> replies = new Vector<String>();
	String dir = "t" + System.nanoTime();
	Server pm = new Server();
	boolean op = true;
	SMP smp;
	public void publish(LogRecord record) {
		logs.add(record.getMessage());
	}
	public void flush() {
	}
	public void close() {
	}
	public String getName() {
		return "tester";
	}
	public boolean isOp() {
		return op;
	}
	public boolean hasPermission(String node) {
		return false;
	}
	public void sendMessage(String message) {
		// Removes each section sign and the code character after it, so assertions compare plain
		// text.
		replies.add(message.replaceAll("\u00A7.", ""));
	}
	File write(String path, String text) throws IOException {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}
	String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(dir, path).toPath()));
	}
	/**
	 * Builds a jar whose one entry is plugin.yml, or an entry named a when main is null so no
	 * description exists; add also loads it into the server, without enabling it.
	 */
	Plugin load(String name, String main, boolean add) throws Exception {
		File file = write(name + ".jar", "");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry(main == null ? "a" : "plugin.yml"));
		out.write(("name: " + name + "\nversion: '1'\nmain: " + main).getBytes());
		out.close();
		return add ? pm.loadPlugin(file) : null;
	}
	void start(String config) throws Exception {
		// Extra config must be indented two spaces to fall under SMP:, and async work is off so
		// commands finish before run returns.
		write("SMP/config.yml", "SMP:\n  CheckForUpdate: false\n  PluginFolder: " + dir + "\n  UpdateURL: file:" + dir + "/\n"
				+ "  FileManager: {UseASyncOperations: false}\n"
				+ "  PluginManager: {UseASyncDownload: false, EnableOnLoad: true}\n" + config);
		ActionQueue.clearOperations();
		smp = (SMP) load("SMP", "me.galnedor.SMP.SMP", true);
		smp.log.addHandler(this);
		pm.enablePlugin(smp);
	}
	String run(String command, String... args) {
		replies.clear();
		smp.onCommand(this, new Command(command), command, args);
		return replies.toString();
	}

	@Test
	public void startWritesConfigAndLoadsWhatTheServerCouldNot() throws Exception {
		// A is left for SMP to load after B, which it depends on; C lacks plugin.yml and D names
		// the class $, giving the two logged errors.
		load("A", JP + "\ndepend: [B]", false);
		load("B", JP, true);
		load("C", null, false);
		load("D", "$", false);
		start("");
		assertTrue(pm.getPlugin("A").isEnabled());
		assertTrue(logs.contains("[SMP] Error: No Description File (plugin.yml)!"));
		assertTrue(logs.contains("[SMP] Details: java.lang.ClassNotFoundException: $"));
		assertTrue(read("SMP/config.yml").contains("  EnableAutoUpdate: true\n"));
	}
	@Test
	public void plAsksVault() throws Exception {
		load("Vault", JP, true);
		pm.register(Permission.class, new Permission() {
			public String getName() {
				return "Perms";
			}
			public boolean has(CommandSender sender, String node) {
				return node.equals("smp.PlCommand");
			}
		});
		start("");
		// With op off, the sender's only grant is the registered provider, which answers true for
		// smp.PlCommand alone.
		op = false;
		assertEquals("[Plugins (2): Vault, SMP]", run("pl"));
	}
	@Test
	public void serverManagerAndHelpShowTheEnabledParts() throws Exception {
		start("  EnableFileManager: false\n");
		assertTrue(run("servermanager").contains("File Manager: Disabled"));
		assertTrue(run("servermanagerhelp").contains("  /pluginmanager update <plugin> <url> = "));
		assertEquals("[Command not available.]", run("servermanagerhelp", "filemanager"));
	}
	@Test
	public void fileManagerListsChangesDirectoryAndDeletesOnDisable() throws Exception {
		write("sub/.hidden", "");
		write("sub/b/a.txt", "");
		start("");
		run("filemanager", "cd", dir + "/sub");
		// The hidden file is not listed, and b gets a slash as a directory.
		assertEquals("[b/]", run("filemanager", "ls"));
		op = false;
		// A non-operator's cd is refused with the help's not-available reply, so the stored
		// directory stays at sub.
		assertTrue(run("filemanager", "cd", "b").startsWith("[Command not available."));
		op = true;
		run("filemanager", "cd", "b");
		run("filemanager", "delete", "a.txt");
		pm.disablePlugin(smp);
		assertFalse(new File(dir, "sub/b/a.txt").exists());
	}
	@Test
	public void ymlConfiguratorOpensSetsAndSaves() throws Exception {
		write("c.yml", "a:\n  b: x\n");
		start("  YMLConfigurator: {ShowOnSet: true}\n");
		assertEquals("[No file opened.]", run("ymlconfigurator", "get", "a"));
		run("ymlconfigurator", "open", dir + "/c.yml");
		// ShowOnSet echoes path and value; 20 is stored as a number, so the saved file shows c: 20
		// unquoted.
		assertEquals("[a.c: 20]", run("ymlconfigurator", "set", "a.c", "20"));
		run("ymlconfigurator", "save");
		assertEquals("a:\n  b: x\n  c: 20\n", read("c.yml"));
	}
	@Test
	public void pluginManagerManagesPluginsUntilDisable() throws Exception {
		for(String name : "U X W".split(" "))
			load(name, JP, true);
		load("E", JP, false);
		write("new", "new");
		start("");
		run("pluginmanager", "load", "E.jar");
		run("pluginmanager", "disable", "E");
		run("pluginmanager", "unload", "U");
		run("pluginmanager", "uninstall", "X");
		run("pluginmanager", "update", "W", "file:" + dir + "/new");
		assertEquals("[Could not download file:none]", run("pluginmanager", "update", "W", "file:none"));
		pm.disablePlugin(smp);
		// U and X are gone after disable while E, loaded last, remains; the failed second download
		// left W with the first one's contents.
		assertEquals("[Plugins (3): W, SMP, E]", run("pl"));
		assertFalse(new File(dir, "X.jar").exists());
		assertEquals("new", read("W.jar"));
	}
	@Test
	public void updaterDownloadsANewerVersionOnce() throws Exception {
		start("  EnableAutoUpdate: false\n");
		write("new", "new");
		write("smp", "name: '2'\nurl: file:" + dir + "/new\n");
		new SMPUpdater(smp, true).run();
		run("servermanager", "update");
		// Waits up to 100 times 50 ms for the download to clear updateAvailable.
		for(int i = 0; smp.updateAvailable && i < 100; i ++)
			Thread.sleep(50);
		pm.disablePlugin(smp);
		assertEquals("new", read("SMP.jar"));
		// Version 1 equals the running version from load's plugin.yml, so run returns before
		// touching updateAvailable.
		write("smp", "name: '1'\nurl: file:" + dir + "/new\n");
		new SMPUpdater(smp, true).run();
		assertFalse(smp.updateAvailable);
	}
	@Test
	public void detectorLogsEachChangeOnce() throws Exception {
		File file = write("watched", "");
		start("  Detector: {CheckDelay: 0, CheckFiles: [" + dir + "/watched]}\n");
		file.setLastModified(1000);
		Thread.sleep(500);
		// One change must give exactly one log line however often the detector checks during the
		// wait.
		assertEquals(1, Collections.frequency(logs, "File: watched"));
	}
	@Test
	public void registerModuleChecksItsVersion() throws Exception {
		start("");
		List<SMP> registered = new ArrayList<SMP>();
		// Of versions 72 and 73 exactly one reaches onRegister, so registered holds smp once.
		for(int version : new int[] {72, 73})
			smp.registerModule(new SMPModule() {
				public int getVersion() {
					return version;
				}
				public void onRegister(SMP plugin) {
					registered.add(plugin);
				}
			});
		assertEquals(Arrays.asList(smp), registered);
	}
}

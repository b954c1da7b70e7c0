// Stand-in for the org.ga.log.ro logging library, which no registry serves.
package org.ga.log.ro;

/**
 * Writes each message to standard error with its level and the logger's class. Debug, entry and
 * debugObject lines are written only while the level is L6_VERBOSE.
 */
public class SimpleLogger {
	private final Class<?> owner;
	private DebugLevel level = DebugLevel.L4_INFO;

	public SimpleLogger(Class<?> owner) {
		this.owner = owner;
	}

	public void setDebugLevel(DebugLevel level) {
		this.level = level;
	}

	public void entry(String method) {
		debug("entry " + method);
	}

	public void info(String message) {
		write("INFO", message);
	}

	public void debug(String message) {
		if (level == DebugLevel.L6_VERBOSE)
			write("DEBUG", message);
	}

	public void error(String message) {
		write("ERROR", message);
	}

	public void debugObject(String name, Object value) {
		debug(name + " = " + value);
	}

	public void errorException(Exception e) {
		write("ERROR", e.toString());
		e.printStackTrace();
	}

	public void fatalException(Exception e) {
		write("FATAL", e.toString());
		e.printStackTrace();
	}

	private void write(String levelName, String message) {
		System.err.println(levelName + " [" + owner.getName() + "] " + message);
	}
}

/*
 * Gives out log4j loggers for classes; loading the class first gives the root logger a console
 * appender at INFO level.
 */
package de.dortario.kom.p2psim.impl.util.logging;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Hands out log4j loggers that print to the console.
 */
public class SimLogger {

	static {
		Logger root = Logger.getRootLogger();
		// Skipped when an appender already exists.
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%-5p %c{1} - %m%n")));
			root.setLevel(Level.INFO);
		}
	}

	public static Logger getLogger(Class<?> c) {
		return Logger.getLogger(c);
	}
}

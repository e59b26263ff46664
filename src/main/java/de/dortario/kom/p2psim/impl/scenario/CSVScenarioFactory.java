package de.dortario.kom.p2psim.impl.scenario;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads the actions file, one action a line: "hostId time verb args...", time in milliseconds.
 * At that time the host's node makes the operation for the verb and its arguments, which then
 * runs. Blank lines and lines starting with # are skipped.
 */
public class CSVScenarioFactory {

	private String actionsFile;

	public void setActionsFile(String actionsFile) {
		this.actionsFile = actionsFile;
	}

	/**
	 * Schedules every action of the file on the hosts.
	 *
	 * @throws IllegalArgumentException for a line that cannot be read or names an unknown host
	 */
	public void scheduleActions(DefaultHostBuilder hosts) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(actionsFile))) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\s+");
				String where = actionsFile + ":" + lineNumber + ": ";
				if (fields.length < 3) {
					throw new IllegalArgumentException(where + "expected 'hostId time verb args...'");
				}
				OverlayNode node = hosts.getNode(fields[0]);
				if (node == null) {
					throw new IllegalArgumentException(where + "no host '" + fields[0] + "'");
				}
				long time;
				try {
					time = Long.parseLong(fields[1]);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(where + "'" + fields[1] + "' is not a time");
				}
				schedule(node, time, fields[2], Arrays.copyOfRange(fields, 3, fields.length), where);
			}
		}
	}

	private void schedule(final OverlayNode node, long time, final String verb,
			final String[] params, final String where) {
		Scheduler.getScheduler().scheduleEvent(null, time, new SimulationEventHandler() {
			@Override
			public void eventOccurred(SimulationEvent se) {
				Operation op = node.createOperation(verb, params);
				if (op == null) {
					System.err.println(where + "the node does not know '" + verb + "'");
				} else {
					op.scheduleImmediately();
				}
			}
		}, SimulationEvent.Type.OPERATION_EXECUTE);
	}
}

package de.dortario.kom.p2psim.impl.simengine;

import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.overlay.OverlayNodeFactory;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.impl.network.simple.SimpleNetworkFactory;
import de.dortario.kom.p2psim.impl.scenario.CSVScenarioFactory;
import de.dortario.kom.p2psim.impl.scenario.DefaultHostBuilder;
import de.dortario.kom.p2psim.impl.util.Helper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the simulation that a configuration file describes and runs it. Usage:
 * DefaultSimulator config.xml
 *
 * <p>Each element of the configuration with a class attribute is a component: it is created
 * with its public no-argument constructor, or with the static method its static attribute
 * names, and each other attribute goes to the setter of that name. A child element with a class
 * goes to the setter named after the element. Default/Variable elements define $name values.
 * The HostBuilder's Host elements name earlier components: the network one makes the host's
 * message manager, an overlay factory gets the Host child's attributes and makes the node. The
 * Scenario's actions then run on those nodes. The simulator runs once per process.
 */
public class DefaultSimulator {

	private static final DefaultSimulator instance = new DefaultSimulator();
	private static boolean started = false;

	private Scheduler scheduler = CalendarScheduler.getCalendarScheduler();
	private final Map<String, String> variables = new HashMap<String, String>();
	private final Map<String, Object> components = new HashMap<String, Object>();

	public static DefaultSimulator getInstance() {
		return instance;
	}

	public void setSeed(long seed) {
		Helper.setSeed(seed);
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Runs the configuration that args[0] names and returns when the run ends.
	 *
	 * @throws IllegalArgumentException when the configuration cannot be read or built; nothing runs
	 * @throws IllegalStateException when a simulation already ran in this process
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: DefaultSimulator <config.xml>");
			return;
		}
		File file = new File(args[0]);
		if (!file.isFile()) {
			throw new IllegalArgumentException("Configuration file '" + args[0] + "' not found.");
		}
		Document doc;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(file);
		} catch (Exception e) {
			throw new IllegalArgumentException("Configuration file '" + args[0] + "' is not valid XML: "
					+ e.getMessage(), e);
		}
		synchronized (DefaultSimulator.class) {
			if (started) {
				throw new IllegalStateException("The simulator runs only once per process.");
			}
			started = true;
		}
		try {
			instance.load(doc.getDocumentElement());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Configuration file '" + args[0] + "': " + e.getMessage(), e);
		}
		instance.run();
	}

	private void run() {
		CalendarScheduler calendar = (CalendarScheduler) scheduler;
		calendar.start();
		System.out.println("Simulation finished at " + calendar.getCurrentTime() + " ms.");
	}

	private void load(Element root) throws Exception {
		DefaultHostBuilder hosts = null;
		for (Element e : children(root)) {
			if (e.getTagName().equals("Default")) {
				for (Element v : children(e)) {
					variables.put(v.getAttribute("name"), v.getAttribute("value"));
				}
			} else if (e.hasAttribute("class")) {
				Object component = create(e);
				components.put(e.getTagName(), component);
				if (component instanceof DefaultHostBuilder) {
					hosts = (DefaultHostBuilder) component;
				} else if (component instanceof CSVScenarioFactory) {
					if (hosts == null) {
						throw new IllegalArgumentException("the Scenario needs a HostBuilder before it");
					}
					((CSVScenarioFactory) component).scheduleActions(hosts);
				}
			}
		}
	}

	private Object create(Element e) throws Exception {
		String className = value(e.getAttribute("class"));
		Object object;
		try {
			Class<?> c = Class.forName(className);
			object = e.hasAttribute("static") ? c.getMethod(e.getAttribute("static")).invoke(null)
					: c.getConstructor().newInstance();
		} catch (ClassNotFoundException | NoSuchMethodException ex) {
			throw new IllegalArgumentException(e.getTagName() + ": cannot create " + className
					+ " (" + ex + ")");
		} catch (InvocationTargetException ex) {
			throw new IllegalArgumentException(e.getTagName() + ": creating " + className
					+ " failed: " + ex.getCause(), ex.getCause());
		}
		setAttributes(object, e);
		for (Element child : children(e)) {
			if (object instanceof DefaultHostBuilder && child.getTagName().equals("Host")) {
				buildHost((DefaultHostBuilder) object, child);
			} else if (child.hasAttribute("class")) {
				set(object, child.getTagName(), create(child));
			}
		}
		return object;
	}

	private void buildHost(DefaultHostBuilder hosts, Element host) throws Exception {
		String id = host.getAttribute("id");
		MessageManager manager = null;
		OverlayNode node = null;
		for (Element part : children(host)) {
			Object component = components.get(part.getTagName());
			if (component instanceof SimpleNetworkFactory) {
				manager = ((SimpleNetworkFactory) component).newMessageManager();
			} else if (component instanceof OverlayNodeFactory) {
				if (manager == null) {
					throw new IllegalArgumentException("host " + id + ": the network must come before "
							+ part.getTagName());
				}
				setAttributes(component, part);
				node = ((OverlayNodeFactory) component).newOverlayNode(manager, Helper.getRandom());
			} else {
				throw new IllegalArgumentException("host " + id + ": '" + part.getTagName()
						+ "' is no network or overlay component defined before the HostBuilder");
			}
		}
		hosts.addHost(id, node);
	}

	private void setAttributes(Object object, Element e) throws Exception {
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.item(i).getNodeName();
			if (!name.equals("class") && !name.equals("static")) {
				set(object, name, value(attributes.item(i).getNodeValue()));
			}
		}
	}

	/**
	 * Calls the one-argument setter for name on object, converting a text value to its type.
	 */
	private static void set(Object object, String name, Object value) throws Exception {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : object.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				Object argument = value instanceof String
						? convert((String) value, m.getParameterTypes()[0], name) : value;
				try {
					m.invoke(object, argument);
				} catch (InvocationTargetException ex) {
					throw new IllegalArgumentException(setter + " failed: " + ex.getCause(), ex.getCause());
				}
				return;
			}
		}
		throw new IllegalArgumentException(object.getClass().getName() + " has no " + setter
				+ " for '" + name + "'");
	}

	private static Object convert(String text, Class<?> type, String name) {
		try {
			if (type == String.class) {
				return text;
			} else if (type == long.class) {
				return Long.valueOf(text);
			} else if (type == int.class) {
				return Integer.valueOf(text);
			} else if (type == byte.class) {
				return Byte.valueOf(text);
			} else if (type == boolean.class) {
				return Boolean.valueOf(text);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("'" + text + "' is no value for " + name);
		}
		throw new IllegalArgumentException("cannot set " + name + " from text");
	}

	private String value(String text) {
		if (text.startsWith("$")) {
			String v = variables.get(text.substring(1));
			if (v == null) {
				throw new IllegalArgumentException("variable " + text + " is not defined");
			}
			return v;
		}
		return text;
	}

	private static Iterable<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}

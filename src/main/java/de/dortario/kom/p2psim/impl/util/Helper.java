package de.dortario.kom.p2psim.impl.util;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.commons.math.random.RandomGenerator;

/**
 * The simulation's random generator, seeded from the simulator's seed.
 */
public class Helper {

	private static final JDKRandomGenerator random = new JDKRandomGenerator();

	public static RandomGenerator getRandom() {
		return random;
	}

	public static void setSeed(long seed) {
		random.setSeed(seed);
	}
}

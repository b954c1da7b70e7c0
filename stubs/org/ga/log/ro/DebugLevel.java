// Stand-in for the org.ga.log.ro logging library, which no registry serves.
package org.ga.log.ro;

/**
 * The levels the code sets: L4_INFO writes info and errors, L6_VERBOSE writes debug lines too.
 */
public enum DebugLevel {
	L4_INFO, L6_VERBOSE
}

/*
 * Declares an abstract class with no members, so it adds no behaviour.
 */
package cn.teltevex.afframework;

public abstract class AFManager {
}

/*
 * Declares a public class in the component package with no members.
 */
package cn.teltevex.afframework.component;

public class NetworkExceptionView {

}

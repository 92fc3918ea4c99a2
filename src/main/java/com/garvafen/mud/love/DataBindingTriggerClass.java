/*
 * Declares an empty public class with no members, suppressing unused warnings.
 */
package com.garvafen.mud.love;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {

}

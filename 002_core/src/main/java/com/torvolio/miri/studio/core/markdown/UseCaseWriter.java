/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.torvolio.miri.studio.core.markdown;

public class UseCaseWriter {
}

/*
 * Declares an empty abstract base class with one type parameter.
 */
package app.base;

/**
 * Being abstract, it can only be instantiated through a subclass.
 */
public abstract class TypedBase<T> {

}

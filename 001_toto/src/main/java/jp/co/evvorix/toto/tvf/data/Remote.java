package jp.co.evvorix.toto.tvf.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that a smartphone may call remotely. AROI calls no other method, and creates only
 * classes that have such a method or implement IAROIListenable.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Remote {

	/** Whether the call travels over the secure channel. */
	boolean secure();
}

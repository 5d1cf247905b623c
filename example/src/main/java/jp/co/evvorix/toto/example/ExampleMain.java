/*
 * Runs ExampleHost through JUnitCore, prints each failure's stack trace, and exits with 0 when
 * every test passed or 1 otherwise.
 */
package jp.co.evvorix.toto.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example: Robolectric, as the Android host, runs {@link ExampleHost}.
 */
public class ExampleMain {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

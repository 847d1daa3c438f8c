package com.sollario.phone.news12;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: plays the Android host for one program (news or traffic), with the feed
 * stand-in, and runs it from its launcher to its main screen (see StartRun).
 */
public class Start {

	public static void main(String[] args) {
		// MultiDex.install returns at once on a VM it takes for ART.
		System.setProperty("java.vm.version", "2.1.0");
		Result result = new JUnitCore().run(Request.method(StartRun.class, args.length > 0 ? args[0] : "news"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}

/*
 * Builds a short failure report from a step name and a throwable's cause chain. It prints up to
 * five throwables, each with at most eight frames written as class.method:line.
 */
package com.renvenia.app;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class FailureReport {
    static String format(String step, Throwable error) {
        return format(step, error, null);
    }

    static String format(String step, Throwable error, String version) {
        StringBuilder report = new StringBuilder(AppVersion.label(version) + "\nEtapa: ").append(step).append('\n');
        // The identity set stops the walk at a cause already seen. seen.add runs before item++, so
        // a repeat ends the loop without using up the limit of five.
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        for (int item = 0; error != null && seen.add(error) && item++ < 5; error = error.getCause()) {
            report.append(error.getClass().getName()).append('\n');
            int frame = 0;
            for (StackTraceElement element : error.getStackTrace()) {
                // frame++ == 8 breaks on the ninth frame, so indices 0 to 7 are written.
                if (frame++ == 8) break;
                report.append(element.getClassName()).append('.').append(element.getMethodName())
                        .append(':').append(element.getLineNumber()).append('\n');
            }
        }
        return report.toString();
    }
}

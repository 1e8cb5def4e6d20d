package com.google.analytics;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: keeps a copy of what the SDK stand-ins print (one line per call they get) from
 * record() until stop().
 */
public final class PrintedLines extends OutputStream {
    private final PrintStream previous = System.out;
    private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

    public static PrintedLines record() {
        PrintedLines lines = new PrintedLines();
        System.setOut(new PrintStream(lines, true));
        return lines;
    }

    public void stop() {
        System.setOut(previous);
    }

    @Override
    public synchronized void write(int b) {
        previous.write(b);
        copy.write(b);
    }

    /** The printed lines that start with the prefix, the prefix cut off. */
    public synchronized List<String> get(String prefix) {
        List<String> result = new ArrayList<>();
        for (String line : copy.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                result.add(line.substring(prefix.length()));
            }
        }
        return result;
    }
}

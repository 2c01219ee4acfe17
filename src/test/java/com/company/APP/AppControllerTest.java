/*
 * Drives AppController through its whole console quiz with scripted replies and checks what it
 * prints. play swaps the console for an in-memory buffer and a stream that answers whichever
 * question was printed last, recording each one in asked. The tests then count reads, repeats,
 * praise and mistake lines.
 */
package com.company.APP;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.junit.After;
import org.junit.Test;

public class AppControllerTest {
    /**
     * play finds each question by its exact text in the captured output, so these keys must match
     * what AppController prints.
     */
    private static final Map<String, String> ANSWERS = Map.of(
            "What is my favourite director except well known genius (Nolon) ?", "snyder",
            "What is my favourite RPG game (without part)?", "witcher",
            "Who is my the most pretty and tricky girl (Enter name)", "mira",
            "Where my beloved Mira (МИРА) studing (please enter abbreviation)", "ifgimkk",
            "When is my birthday (please enter date such as xx.xx.xxxx", "29.07.2000",
            "What is my favourite speaking language?", "french",
            "WHat is my favourite programming language (same as language of the program)?", "java",
            "Who will be my future wife?", "i");
    private static final String PRAISE = "You absolutely right";
    private static final String MISTAKE = "You have mistake";
    private static final String FAREWELL = "You have finished my test";
    private static final String ENDING = "`00```````````````\nApplication have finished so it closed\n";

    /**
     * Saved before play replaces them, so restoreConsole can put the real console back after each
     * test.
     */
    private final InputStream systemIn = System.in;
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** The questions in the order they were asked, one for each line read. */
    private final List<String> asked = new ArrayList<>();

    @After
    public void restoreConsole() {
        System.setIn(systemIn);
        System.setOut(systemOut);
    }

    /**
     * Runs the quiz as Main does. Each time the program reads, it gets one line: the reply to the
     * question it printed last.
     */
    private String play(Function<String, String> reply) {
        System.setOut(new PrintStream(out, true, UTF_8));
        // The single-byte read throws, so these tests pass only while the controller reads its
        // input in blocks.
        System.setIn(new InputStream() {
            @Override
            public int read(byte[] buffer, int offset, int length) {
                String shown = out.toString(UTF_8);
                // Questions not yet printed score -1, so the one printed furthest along wins: with
                // A last at index 10 and B at 300, B is answered.
                String question = Collections.max(ANSWERS.keySet(), Comparator.comparingInt(shown::lastIndexOf));
                asked.add(question);
                byte[] line = (reply.apply(question) + "\n").getBytes(UTF_8);
                System.arraycopy(line, 0, buffer, offset, line.length);
                return line.length;
            }

            @Override
            public int read() {
                throw new UnsupportedOperationException();
            }
        });
        new AppController();
        String output = out.toString(UTF_8);
        assertTrue(output.endsWith(ENDING));
        // The farewell must come after the final question's last appearance.
        assertTrue(output.indexOf(FAREWELL) > output.lastIndexOf(asked.get(asked.size() - 1)));
        return output;
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so "a X b X" split on "X" gives three pieces and a
        // count of 2.
        return text.split(part, -1).length - 1;
    }

    @Test(timeout = 10000)
    public void everyQuestionAnsweredRightEndsTheQuiz() {
        String output = play(question -> {
            if (!question.equals(asked.get(0)))
                return ANSWERS.get(question);
            // Only the first question varies: blank, then a wrong word, then the right answer in
            // capitals, giving two mistakes before it is accepted.
            return switch (Collections.frequency(asked, question)) {
                case 1 -> "";
                case 2 -> "wrong";
                default -> ANSWERS.get(question).toUpperCase();
            };
        });

        assertTrue(output.contains("This test contains of 8 questions"));
        assertEquals(10, asked.size());
        assertEquals(8, new HashSet<>(asked).size());
        assertEquals(3, Collections.frequency(asked, asked.get(0)));
        // A question may be asked twice in a row only once all eight have been asked.
        for (int i = 1; i < asked.size(); i++)
            if (asked.get(i).equals(asked.get(i - 1)))
                assertEquals("asked twice in a row while others remained", 8, new HashSet<>(asked.subList(0, i)).size());
        assertEquals(8, count(output, PRAISE));
        assertEquals(2, count(output, MISTAKE));
    }

    @Test(timeout = 10000)
    public void quitInAnyCaseLeavesEarly() {
        // The second reply is QUIT in capitals, so two reads and one praise are expected.
        String output = play(question -> asked.size() == 1 ? ANSWERS.get(question) : "QUIT");

        assertEquals(2, asked.size());
        assertEquals(1, count(output, PRAISE));
    }
}

/*
 * Turns irb process output into console text. It drops the echo of the last input, strips the ">>"
 * or "?>" prompt and sets it as the console prompt, and colours numbers, strings and symbols found
 * in stdout. The three colour types are registered once, when the class loads, from the Ruby
 * highlighter attributes. Output that is not stdout is printed unchanged. A UI update is queued
 * after every chunk.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.process.ColoredProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyDocumentationMarkupUtil;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RegexpRubyLexer;

public class RubyConsoleProcessHandler extends ColoredProcessHandler implements RegexpRubyLexer {
    public static final Key STRING_KEY = new Key("RUBY_STRING");
    public static final Key NUMBER_KEY = new Key("RUBY_NUMBER");
    public static final Key SYMBOL_KEY = new Key("RUBY_SYMBOL");

    public static final String INPUT_PREFIX = ">>";
    public static final String INPUT_CONTINUATION_PREFIX = "?>";
    /**
     * There are three alternatives. The first is numbers such as 1_000 or 3.14, unless the
     * character just before is a word character, #, $ or =. The second is single-line
     * double-quoted or single-quoted strings. The third is lowercase symbols such as :foo, unless
     * the character before is ':' or a word character. For example, in "a=1" the 1 is not
     * coloured, but in "a = 1" it is.
     */
    private static final Pattern tokenPattern = Pattern.compile("(?<![\\w_#$=])(\\d+(_\\d+)*(\\.\\d+)?)|((\"[^\"\n]*\")|((?<!\\w)'[^'\n]*'))|((?<![:\\w]):[a-z_]+)");

    static {
        // Registration runs once per class load, before any handler exists, so the keys are
        // resolvable when printToConsole looks them up.
        ConsoleViewContentType.registerNewConsoleViewType(STRING_KEY, new ConsoleViewContentType(STRING_KEY.toString(), getByKey(RubyHighlighter.STRING)));
        ConsoleViewContentType.registerNewConsoleViewType(NUMBER_KEY, new ConsoleViewContentType(NUMBER_KEY.toString(), getByKey(RubyHighlighter.NUMBER)));
        ConsoleViewContentType.registerNewConsoleViewType(SYMBOL_KEY, new ConsoleViewContentType(SYMBOL_KEY.toString(), getByKey(RubyHighlighter.SYMBOL)));
    }

    private final RubyLanguageConsole console;

    public RubyConsoleProcessHandler(Process process, String commandLine, @Nullable Charset defaultCharset, RubyLanguageConsole console) {
        super(process, commandLine, defaultCharset);
        this.console = console;
    }

    /**
     * Output whose type key prints as this reset code is treated like stdout and gets prompt
     * stripping and colouring.
     */
    private static final String ansiResetCode = "\u001B[0;0m";

    protected void textAvailable(String text, Key outputType) {
        try {
            // Only a chunk exactly equal to the recorded input, for example "1+1\n", is dropped.
            // Clearing the record makes the drop happen once.
            if (text.equals(console.myLastInput)) {
                console.myLastInput = null;
                return;
            }
            if (outputType != ProcessOutputTypes.STDOUT && !ansiResetCode.equals(outputType.toString())) {
                printToConsole(text, outputType);
                return;
            }
            // the prompt is followed by one separating character, which is dropped as well when there is one
            if (text.startsWith(INPUT_PREFIX)) {
                // The separator after the prompt is removed when present. For example, ">> 3"
                // becomes "3", and both ">> " and ">>" become "".
                text = text.substring(Math.min(text.length(), INPUT_PREFIX.length() + 1));
                console.setPrompt(INPUT_PREFIX);
            } else if (text.startsWith(INPUT_CONTINUATION_PREFIX)) {
                text = text.substring(Math.min(text.length(), INPUT_CONTINUATION_PREFIX.length() + 1));
                console.setPrompt(INPUT_CONTINUATION_PREFIX);
            }

            Matcher matcher;
            // Each pass matches again on the remaining text, prints the plain text before the
            // token and then the coloured token, and cuts both off. For example, "=> :foo" prints
            // "=> " plain and ":foo" as a symbol.
            while ((matcher = tokenPattern.matcher(text)).find()) {
                printToConsole(text.substring(0, matcher.start()), ProcessOutputTypes.STDOUT);
                final String token = matcher.group();
                if (NUMBERS_PATTERN.matcher(token).matches()) {
                    printToConsole(token, NUMBER_KEY);
                } else if (RubyDocumentationMarkupUtil.STRINGS_PATTERN.matcher(token).matches()) {
                    printToConsole(token, STRING_KEY);
                } else if (RubyDocumentationMarkupUtil.SYMBOLS_PATTERN.matcher(token).matches()) {
                    printToConsole(token, SYMBOL_KEY);
                }
                text = text.substring(matcher.end());
            }
            // Whatever follows the last token, or the whole text when nothing matched, is printed
            // as plain stdout.
            printToConsole(text, ProcessOutputTypes.STDOUT);
        } finally {
            // The finally block queues the UI update even after the early returns and when
            // printing throws.
            console.queueUiUpdate(true);
        }
    }

    private void printToConsole(String text, Key outputType) {
        // The content type registered for the key is looked up and used for this text.
        LanguageConsoleImpl.printToConsole(console, text, ConsoleViewContentType.NORMAL_OUTPUT, ConsoleViewContentType.getConsoleViewType(outputType));
    }
}

/*
 * Static text helpers: joining and splitting strings (including quote- and parenthesis-aware
 * splits), parsing dates by trying a fixed list of formats in turn, shifting a Calendar between
 * time zones, literal search-and-replace, word wrapping and padding, locale-based quote curling
 * and straightening, hex dumps, and per-code-point lookups for line-break class, ISO script number
 * and shaping type. The lookups read 65536-entry byte tables filled by static initializer blocks.
 * Those blocks and the field initializers run in textual order, so any array a block reads must be
 * declared above it. Several string constants, including date patterns, script names, messages and
 * language prefixes, are built at class load by passing charsOf output through xorDecode. Both
 * parseDate methods change the time zones of the shared dateFormats array and are synchronized on
 * the class, so two parses never interleave those changes.
 */
package org.galteza.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * 文本化处理<br>
 * 提供一些处理字符串相关的方法
 */
public final class MetaString {
    /**
     * Candidate parsers, tried in array order by parseDate. The first nine patterns are fixed. The
     * next three each pick one of two patterns, depending on whether the default locale at class
     * load is Locale.US. After them come the platform default date and date-time formats. The null
     * last slot is overwritten at the start of every parseDate call, before the setTimeZone loop
     * reads it.
     */
    private static final DateFormat[] dateFormats = new DateFormat[] {
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(xorDecode(charsOf(""))),
            new SimpleDateFormat(Locale.getDefault().equals(Locale.US) ? xorDecode(charsOf("")) : xorDecode(charsOf(""))),
            new SimpleDateFormat(Locale.getDefault().equals(Locale.US) ? xorDecode(charsOf("")) : xorDecode(charsOf(""))),
            new SimpleDateFormat(Locale.getDefault().equals(Locale.US) ? xorDecode(charsOf("")) : xorDecode(charsOf(""))),
            DateFormat.getDateInstance(),
            DateFormat.getDateTimeInstance(),
            null // replaced with a US-locale parser on every call to parseDate
    };

    // break codes returned by breakBetweenCode
    public static final int B_NO = 0;
    public static final int B_SP = 1;
    /**
     * canBreakBetween accepts only this code as a break; B_NO and B_SP both make it return false.
     */
    public static final int B_YS = 2;

    // Break opportunities for various types of character
    private static final int[][] lineBreakTable = new int[][]
            {};

    /**
     * Line-break class of each UTF-16 char value, indexed directly by the char. The static block
     * below gives every slot a value, and each class is a row and column index into
     * lineBreakTable.
     */
    private static final byte[] lineBreakClasses = new byte[65536];

    /**
     * Must have an even length, because the static block reads a code point and a class per step;
     * an odd length would make class loading fail with an index error.
     */
    private static final int[] pairs =
            {};

    /**
     * Each value starts a run of ten consecutive code points that the static block sets to class
     * 11.
     */
    private static final int[] tens =
            {};

    /**
     * Each value starts a run of nine consecutive code points set to class 11; for 3047 that run
     * covers 3047 through 3055.
     */
    private static final int[] nines =
            {3047, 4969};

    static {
        // Every char starts in class 12. Later loops overwrite ranges in order, so where ranges
        // overlap, the later assignment wins.
        for (int i = 0; i < lineBreakClasses.length; i++)
            lineBreakClasses[i] = 12;

        // Class 20 for 0x1160 to 0x1169. None of the class 13 ranges that follow includes these
        // points, so the value survives.
        for (int i = 0x1160; i <= 0x1169; i++)
            lineBreakClasses[i] = 20;

        // Each of the following ranges, from 0x1100 through 0x33FF, receives class 13.
        for (int i = 0x1100; i <= 0x115F; i++)
            lineBreakClasses[i] = 13;

        for (int i = 0x2E80; i <= 0x2FFF; i++)
            lineBreakClasses[i] = 13;

        for (int i = 0x3130; i <= 0x318F; i++)
            lineBreakClasses[i] = 13;

        for (int i = 0x3400; i <= 0x4DBF; i++)
            lineBreakClasses[i] = 13;

        for (int i = 0x4e00; i <= 0x9faf; i++)
            lineBreakClasses[i] = 13;

        for (int i = 0xF900; i <= 0xFAFF; i++)
            lineBreakClasses[i] = 13;

        for (int i = 0xAC00; i <= 0xD78F; i++)
            lineBreakClasses[i] = 13;

        for (int i = 0x3300; i <= 0x33FF; i++)
            lineBreakClasses[i] = 13;

        // The tens and nines runs come after the class 13 loops, so they override any overlap with
        // those ranges.
        for (int j = 0; j < tens.length; j++)
            for (int i = tens[j]; i < tens[j] + 10; i++)
                lineBreakClasses[i] = 11;

        for (int j = 0; j < nines.length; j++)
            for (int i = nines[j]; i < nines[j] + 9; i++)
                lineBreakClasses[i] = 11;

        // pairs holds (code point, class) entries
        for (int i = 0; i < pairs.length; i++)
            lineBreakClasses[pairs[i++]] = (byte) pairs[i];
    }

    // Joins a list of objects together in a string, putting separator between
    // each one. The objects are merely converted with toString()
    public static String join(String seperator, Object[] objs) { // 将一组对象连接成字符串并用分隔符分开
        // objs[0] is read unconditionally, so an empty array throws ArrayIndexOutOfBoundsException
        // and a null first element throws NullPointerException. Later nulls become "null" through
        // concatenation. Example: join(", ", {1, 2, 3}) gives "1, 2, 3".
        String s = objs[0].toString();
        for (int i = 1; i < objs.length; i++)
            s += seperator + objs[i];
        return s;
    }

    // 返回指定字符串的数组（返回的是被分隔符分开的文本的去除多余的字符串）
    public static String[] split(String s, String delim) {
        // StringTokenizer treats each character of delim as a separator and drops empty tokens, so
        // split("a,,b", ",") gives {"a", "b"}, and an input of only delimiters gives an empty
        // array. Tokens are not trimmed.
        Vector<String> v = new Vector<>();
        StringTokenizer st = new StringTokenizer(s, delim);
        while (st.hasMoreTokens())
            v.add(st.nextToken());
        return v.toArray(new String[0]);
    }

    /**
     * Split a String into substrings separated by commas, respecting quotes and parentheses
     *
     * @param unquote if true, remove enclosing quotes from properties
     */
    public static String[] split(String prop, boolean unquote) {
        // Tracks parenthesis depth and whether the scan is inside single or double quotes; a comma
        // splits only at depth 0 with neither quote open. A quote of one kind inside the other
        // kind does not toggle anything, so an apostrophe inside double quotes stays part of the
        // piece.
        int parentheses = 0;
        int start = 0;
        boolean double_quoted = false;
        boolean single_quoted = false;
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < prop.length(); i++) {
            char ch = prop.charAt(i);
            // Each piece is trimmed by moving end back and start forward. An empty piece, such as
            // the one before a leading comma, or an all-blank piece throws
            // StringIndexOutOfBoundsException.
            if (ch == ',' && parentheses == 0 && !double_quoted && !single_quoted) {
                int end = i;
                while (Character.isWhitespace(prop.charAt(end - 1)))
                    end--;
                while (Character.isWhitespace(prop.charAt(start)))
                    start++;
                // Unquoting looks only at the first character, then drops one character from each
                // end. Example: 'x' becomes x.
                if (unquote) {
                    ch = prop.charAt(start);
                    if (ch == '"' || ch == '\'') {
                        start++;
                        end--;
                    }
                }
                result.add(prop.substring(start, end));
                // The next piece starts just after the comma; its leading whitespace is skipped
                // when that piece is closed.
                start = i + 1;
            } else if (ch == '\'' && !double_quoted) {
                single_quoted = !single_quoted;
            } else if (ch == '"' && !single_quoted) {
                double_quoted = !double_quoted;
            } else if (ch == '(' && !single_quoted && !double_quoted) {
                parentheses++;
            } else if (ch == ')' && !single_quoted && !double_quoted) {
                parentheses--;
            }
        }
        // The text after the last comma, or the whole string if there is none, becomes the final
        // piece with the same trimming and unquoting. A returned array therefore always has at
        // least one element, and an empty or blank prop throws. Unbalanced quotes or parentheses
        // raise no error; they only stop later commas from splitting.
        int end = prop.length();
        while (Character.isWhitespace(prop.charAt(end - 1)))
            end--;
        while (Character.isWhitespace(prop.charAt(start)))
            start++;
        if (unquote) {
            char ch = prop.charAt(start);
            if (ch == '"' || ch == '\'') {
                start++;
                end--;
            }
        }
        result.add(prop.substring(start, end));
        return result.toArray(new String[0]);
    }

    /**
     * Split a MetaString into substrings separated by the delimiter
     * character. A delimiter inside quotes or enclosing parentheses does not split.
     *
     * @param text The text to split
     * @param delim The delimiter. Must not be a single-quote or parentheses.
     */
    public static String[] split(String text, char delim) {
        // Trimming first makes empty or blank input return an empty array instead of one empty
        // element.
        text = text.trim();
        if (text.length() == 0)
            return new String[0];
        ArrayList<String> list = new ArrayList<String>();
        int start = 0;
        boolean single_quoted = false;
        boolean double_quoted = false;
        boolean parentheses = false;
        // prevc holds the previous character, so a quote or parenthesis right after a backslash is
        // treated as plain text. The backslash itself stays in the output.
        char prevc = 0;
        for (int i = 0, e = text.length(); i < e; i++) {
            char c = text.charAt(i);
            // Only one grouping can be open at a time. Quotes toggle only outside parentheses and
            // outside the other quote kind, and parentheses do not nest, so the first ')' closes
            // the group. An opening mark also starts a new piece when none is in progress (start <
            // 0).
            if (!double_quoted && !parentheses && c == '\'' && prevc != '\\') {
                single_quoted = !single_quoted;
                if (start < 0)
                    start = i;
            } else if (!single_quoted && !parentheses && c == '"' && prevc != '\\') {
                double_quoted = !double_quoted;
                if (start < 0)
                    start = i;
            } else if (!single_quoted && !double_quoted && !parentheses && c == '(' && prevc != '\\') {
                parentheses = true;
                if (start < 0)
                    start = i;
            } else if (!single_quoted && !double_quoted && parentheses && c == ')' && prevc != '\\') {
                parentheses = false;
                if (start < 0)
                    start = i;
            } else if (!single_quoted && !double_quoted && !parentheses) {
                if (c == delim) {
                    list.add(start < 0 ? "" : text.substring(start, i));
                    start = -1;
                } else if (start < 0 && c != ' ')
                    start = i;
            }
            prevc = c;
        }
        // The text after the last delimiter is always added, so a trailing delimiter yields a
        // final empty string: "a," gives {"a", ""}.
        list.add(start < 0 ? "" : text.substring(start, text.length()));
        // Open groupings are checked after the scan in this order: parentheses, then single quote,
        // then double quote. Each has its own message from texts, and the collected pieces are
        // discarded.
        if (parentheses)
            throw new IllegalArgumentException(texts[2]);
        else if (single_quoted)
            throw new IllegalArgumentException(texts[1]);
        else if (double_quoted)
            throw new IllegalArgumentException(texts[0]);
        return list.toArray(new String[0]);
    }

    /**
     * Uses the JVM default time zone as read at call time.
     */
    public static synchronized Date parseDate(String s) {
        return parseDate(s, TimeZone.getDefault());
    }

    // Tries each known date format in turn and returns the first successful parse
    public static synchronized Date parseDate(String s, TimeZone tz) {
        // Null or empty input returns null before any shared format is touched.
        if (s == null || s.length() == 0)
            return null;

        // The last slot is rebuilt on every call with the pattern in texts[5] and Locale.US, so it
        // always uses US locale symbols. Rebuilding also drops any offset zone an earlier call
        // left on it.
        dateFormats[dateFormats.length - 1] = new SimpleDateFormat(texts[5], Locale.US);
        // Earlier calls may have left a fixed-offset zone on one of the first five formats, so the
        // given tz is applied to all of them. With tz null, every format keeps whatever zone the
        // previous call left.
        if (tz != null) {
            for (int i = 0; i < dateFormats.length; i++)
                dateFormats[i].setTimeZone(tz);
        }
        Date d = null;
        int i;
        // Every '/' and every '.' anywhere in the string becomes '-', so "a/b.c" reaches the
        // formats as "a-b-c"; the patterns only ever see '-' in those places.
        while ((i = s.indexOf('/')) >= 0)
            s = s.substring(0, i) + '-'
                    + s.substring(i + 1);
        while ((i = s.indexOf('.')) >= 0)
            s = s.substring(0, i) + '-'
                    + s.substring(i + 1);
        // Formats are tried in order with lenient parsing off, and the first non-null result wins.
        // With a ParsePosition, parse returns null on failure instead of throwing, and it records
        // how far it read.
        for (int j = 0; j < dateFormats.length; j++) {
            try {
                ParsePosition pos = new ParsePosition(0);
                dateFormats[j].setLenient(false);
                d = dateFormats[j].parse(s, pos);
                // Only the first five formats take this path. When 1 to 5 unparsed characters
                // remain, they are read as a numeric zone offset, and the whole string is reparsed
                // with a fixed-offset zone. A tail shorter than four characters makes charAt(3)
                // throw, which the catch turns into a miss for this format.
                if (j < 5 && (s.length() - pos.getIndex()) > 0
                        && (s.length() - pos.getIndex()) < 6) {
                    String tzs = s.substring(pos.getIndex());
                    String ds = s.substring(0, pos.getIndex());
                    if (tzs.equals(""))
                        tzs = texts[7];
                    else if (tzs.charAt(3) == ':')
                        tzs = tzs.substring(0, 3) + tzs.substring(4); // Strip the ":"
                    String m = tzs.substring(3);
                    tzs = tzs.substring(0, 3);
                    if (tzs.charAt(0) == '+')
                        tzs = tzs.substring(1);
                    // The offset is computed in seconds: for a tail of "+0530", tzs becomes "05"
                    // and m becomes "30", giving 5 * 3600 + 60 * 30 = 19800. For "-0530", tzs is
                    // "-05", so the result is -18000 - 1800 = -19800.
                    int tzm = 60 * 60 * Integer.parseInt(tzs) + (tzs.charAt(0) == '-' ? -60 : 60) * Integer.parseInt(m);
                    // SimpleTimeZone takes milliseconds, hence tzm * 1000; the zone id comes from
                    // texts[6]. This zone stays on the format after the call.
                    dateFormats[j].setTimeZone(new SimpleTimeZone(tzm * 1000, texts[6]));
                    d = dateFormats[j].parse(s);
                }
            } catch (Exception e) {
                // Any failure, including a malformed offset or a failed reparse, only skips this
                // format; the loop goes on to the next one.
                d = null;
            }
            if (d != null)
                break;
        }
        // Null when no format matched.
        return d;
    }

    /**
     * Returns a new Calendar in tz. Its time is the input instant, minus the source zone offset
     * (plus DST when the source zone is in daylight time at that instant), plus the target zone
     * offset (plus DST when the target zone is in daylight time now). A null tz falls back to the
     * zone id in texts[4]. Example: source offset +1 h, target +2 h, instant T gives T + 1 h.
     */
    public static Calendar moveTimeZone(Calendar cal, TimeZone tz) { // 移动时区 从cal当前的时区移动至tz
        int est_off = cal.get(Calendar.ZONE_OFFSET);
        if (cal.getTimeZone().inDaylightTime(cal.getTime()))
            est_off += cal.get(Calendar.DST_OFFSET);
        Date d = new Date(cal.getTime().getTime() - est_off);
        if (tz == null)
            tz = TimeZone.getTimeZone(texts[4]);
        // The target offsets are read from this fresh Calendar before setTime, so they are taken
        // for the current moment, not for d.
        cal = Calendar.getInstance(tz);
        int off = cal.get(Calendar.ZONE_OFFSET);
        if (cal.getTimeZone().inDaylightTime(cal.getTime()))
            off += cal.get(Calendar.DST_OFFSET);
        // A zero offset leaves d as it is; adding 0 would give the same value anyway.
        if (off != 0)
            d = new Date(d.getTime() + off);
        cal.setTime(d);
        return cal;
    }

    /**
     * Replace all instances of one string with another, and return a new string with the
     * changes.
     *
     * @param in The orignal string
     * @param search The String to search for
     * @param replace The String to replace with.
     * @return the string with the replacements made
     */
    public static String replace(String in, String search, String replace) {
        // Scans left to right and resumes after each match, so matches never overlap:
        // replace("aaa", "aa", "b") gives "ba". search must be non-empty; an empty one matches at
        // the same offset forever.
        StringBuffer b = new StringBuffer(in.length());
        int offset = 0;
        int index;
        while ((index = in.indexOf(search, offset)) >= 0) {
            b.append(in.substring(offset, index));
            b.append(replace);
            offset = index + search.length();
        }
        b.append(in.substring(offset));
        return b.toString();
    }

    /**
     * Replace all instances of one string with another in a StringBuffer, and return
     * true it any replacements were done.
     *
     * @param sb The StringBuffer to apply the replacemnets to
     * @param search The String to search for
     * @param replace The String to replace with.
     * @return Whether or not any replacements occurred
     * @see #replace(String, String, String)
     */
    public static boolean replace(StringBuffer sb, String search, String replace) {
        // Edits sb in place. Resuming at index + replace.length() skips the inserted text, so a
        // replacement that contains the search string is not rescanned: replacing "a" with "aa" in
        // "a" gives "aa" and stops. search must be non-empty.
        boolean replaced = false;
        String in = sb.toString();
        int offset = 0;
        int index;
        while ((index = in.indexOf(search, offset)) >= 0) {
            sb.replace(index, index + search.length(), replace);
            replaced = true;
            offset = index + replace.length();
            in = sb.toString();
        }
        return replaced;
    }

    /**
     * Template substitution: the marker for each 1-based index n is replaced with vars[n - 1]
     */
    public static String substitute(String string, Object[] vars) {
        // Each pass replaces every occurrence of the decimal text of i, from 1 upward, with
        // String.valueOf(vars[i - 1]), so a null becomes "null". Each pass works on the output of
        // the earlier ones, so digits that a value brings in can be replaced later: "1 2" with
        // {"2", "x"} gives "x x".
        for (int i = 1; i <= vars.length; i++)
            string = MetaString.replace(string, "" + i + "", "" + vars[i - 1]);
        return string;
    }

    /**
     * Builds each line one character at a time. Once a line is longer than width and its trimmed
     * form still holds a space, it is cut at its last space, the space is dropped, and the rest
     * moves to a new line prefixed by indent. The indent counts toward width, and a word with no
     * space before it can stay on one overlong line. Example: wrap("aa bb cc", 5, "") gives "aa
     * bb\ncc".
     */
    public static String wrap(String in, int width, String indent) {
        String out = ""; // 输出
        String outline = ""; // 输出行
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i); // 当前字符
            if (c == '\n') {
                out += outline + "\n";
                outline = "";
                continue;
            }
            outline += new String("" + c);
            if (outline.length() > width && outline.trim().indexOf(' ') >= 0) {
                out += outline.substring(0, outline.lastIndexOf(" ")) + "\n";
                outline = indent + outline.substring(outline.lastIndexOf(" ") + 1);
            }
        }
        out = out + outline;
        return out;
    }

    /**
     * Each line split on '\n' is padded with spaces, or cut, to exactly width characters.
     * StringTokenizer skips empty tokens, so blank lines disappear. Example: pad("ab\ncdef", 3)
     * gives "ab \ncde". A trailing newline in the input is kept, and empty input throws at
     * charAt(-1).
     */
    public static String pad(String in, int width) {
        String out = "";
        boolean trailing = in.charAt(in.length() - 1) == '\n';
        StringTokenizer st = new StringTokenizer(in, "\n");
        char[] cbuf = new char[width];
        java.util.Arrays.fill(cbuf, ' ');
        String pad = new String(cbuf);
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            s += pad;
            out += s.substring(0, width) + "\n";
        }
        if (!trailing)
            out = out.substring(0, out.length() - 1);
        return out;
    }

    /**
     * 修改文本中的双引号和单引号为规范格式
     */
    public static void requote(char[] text, int off, int len, Locale l) {
        // Gets the locale's four quote characters and rewrites straight quotes in text[off]
        // through text[off + len - 1] in place.
        curlQuotes(text, off, len, quotes(l));
    }

    /**
     * Replace the locale's curly quotes in the text with straight quotes
     */
    public static void dequote(char[] text, int off, int len, Locale l) {
        // Maps the locale's four quote characters back to straight quotes in place. For a locale
        // that keeps straight quotes, every mapping is to the same character, so nothing changes.
        straightenQuotes(text, off, len, quotes(l));
    }

    /**
     * Determine quoting style from locale. The result holds double open, double close,
     * single open and single close quote, in that order.
     */
    public static char[] quotes(Locale l) {
        // Starts from straight quotes, which is the result for any language no branch matches.
        // Each branch compares prefixes of the language code with strings from texts, and the
        // first match wins.
        int l1, l2, l3, l4;
        l1 = l2 = '"';
        l3 = l4 = '\'';

        String lang = l.getLanguage();
        if (lang.startsWith(texts[10]) || lang.startsWith(texts[16]) || lang.startsWith(texts[9]) || lang.startsWith(texts[8])
                || lang.startsWith(texts[13]) || lang.startsWith(texts[22]) || lang.startsWith(texts[21])) {
            // Left and right curly double quotes, then left and right curly single quotes.
            l1 = 0x201C;
            l2 = 0x201D;
            l3 = 0x2018;
            l4 = 0x2019;
        } else if (lang.startsWith(texts[15]) || lang.startsWith(texts[12]) || lang.startsWith(texts[20])) {
            // Low double quote to open and left double quote to close; the same low-then-left
            // shape for single quotes.
            l1 = 0x201E;
            l2 = 0x201C;
            l3 = 0x201A;
            l4 = 0x2018;
        } else if (lang.startsWith(texts[11]) || lang.startsWith(texts[23]) || lang.startsWith(texts[18])
                || lang.startsWith(texts[19])) {
            // Right double quote both opens and closes; the single quotes open low and close with
            // the right single quote.
            l1 = 0x201D;
            l2 = 0x201D;
            l3 = 0x201A;
            l4 = 0x2019;
        } else if (lang.startsWith(texts[14]) || lang.startsWith(texts[17])) {
            // Low double quote opens and right double quote closes; the single quotes follow the
            // same low-then-right shape.
            l1 = 0x201E;
            l2 = 0x201D;
            l3 = 0x201A;
            l4 = 0x2019;
        }
        return new char[]{(char) l1, (char) l2, (char) l3, (char) l4};
    }

    /**
     * Reads and writes only positions off through off + len - 1. Either double-quote form becomes
     * '"', and either single-quote form becomes '\''.
     */
    private static void straightenQuotes(char[] text, int off, int len, char[] curlQuote) {
        for (int i = 0; i < len; i++) {
            char c = text[off + i];
            if (c == curlQuote[0] || c == curlQuote[1]) {
                text[off + i] = '"';
            } else if (c == curlQuote[2] || c == curlQuote[3]) {
                text[off + i] = '\'';
            }
        }
    }

    /**
     * Works out each straight quote's direction from its neighbours, with the ends of the range
     * counting as spaces. After whitespace or opening punctuation, the quote opens. Before
     * whitespace, it closes. Before closing or other punctuation that is not itself a quote, it
     * closes. In any other case, such as between two letters, a double quote stays straight.
     */
    private static void curlQuotes(char[] text, int off, int len, char[] curlQuotes) {
        boolean changes = false;
        int open = -1;
        int count = 0;
        // scan for loose quotes and make educated guesses
        for (int i = 0; i < len; i++) {
            if (text[off + i] == '"') {
                // check the character before
                char b = (i == 0 ? ' ' : text[off + i - 1]);
                if (Character.isWhitespace(b) || Character.getType(b) == Character.START_PUNCTUATION) {
                    // definitely an opening quote
                    text[off + i] = curlQuotes[0];
                    changes = true;
                } else {
                    // check the character after
                    char a = (i == len - 1 ? ' ' : text[off + i + 1]);
                    if (Character.isWhitespace(a)) {
                        // definitely a closing quote
                        text[off + i] = curlQuotes[1];
                        changes = true;
                    } else {
                        // we're not sure, look at the general shape
                        int t = Character.getType(a);
                        if (t == Character.END_PUNCTUATION || t == Character.OTHER_PUNCTUATION) {
                            // not definitive
                            if (a != curlQuotes[1] && a != curlQuotes[0] && a != '"') {
                                text[off + i] = curlQuotes[1];
                                changes = true;
                            }
                        }
                    }
                }
            }

            else if (text[off + i] == '\'') { // 如果是单引号
                // An apostrophe between two letters always becomes U+2019, not the locale's
                // closing single quote. This test runs before the open and close rules.
                if (i > 0 && i < len - 1 && Character.isLetter(text[off + i - 1]) && Character.isLetter(text[off + i + 1])) {
                    //如果该字符左边和右边都是字母（例如can't）
                    text[off + i] = (char) 0x2019;
                } else {
                    // Same neighbour rules as for double quotes, using the single pair at indexes
                    // 2 and 3.
                    char b = (i == 0 ? ' ' : text[off + i - 1]);
                    if (Character.isWhitespace(b) || Character.getType(b) == Character.START_PUNCTUATION) {
                        // definitely an opening quote
                        text[off + i] = curlQuotes[2];
                        changes = true;
                    } else {
                        char a = (i == len - 1 ? ' ' : text[off + i + 1]);
                        if (Character.isWhitespace(a)) {
                            // definitely a closing quote
                            text[off + i] = curlQuotes[3];
                            changes = true;
                        } else {
                            int t = Character.getType(a);
                            if (t == Character.END_PUNCTUATION || t == Character.OTHER_PUNCTUATION) {
                                // not definitive
                                if (a != curlQuotes[2] && a != curlQuotes[3] && a != '\'') {
                                    text[off + i] = curlQuotes[3];
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /*
     * From here on, Unicode specific methods.
     */
    public static final int breakBetweenCode(char ch1, char ch2) {
        // Finds each char's class in lineBreakClasses and returns lineBreakTable[class1][class2].
        // The table needs a row and a column for every class stored, including class 20.
        return lineBreakTable[lineBreakClasses[ch1]][lineBreakClasses[ch2]];
    }

    public static final boolean canBreakBetween(char ch1, char ch2) {
        // True only for B_YS; B_NO and B_SP both give false.
        return lineBreakTable[lineBreakClasses[ch1]][lineBreakClasses[ch2]] == B_YS;
    }

    /** 返回字节数组的16进制字符串 */
    public static final String hex(byte[] bytes) { // 返回一组字符表示的16进制
        // Integer.MAX_VALUE is clamped to the array length, so every byte is printed and no suffix
        // is added.
        return hex(bytes, Integer.MAX_VALUE);
    }

    /** 返回int数组的16进制字符串 */
    public static final String hex(int[] bytes) {
        // No limit, as in the byte version.
        return hex(bytes, Integer.MAX_VALUE);
    }

    // Retrun byte array as hex, optionally up to a max length
    public static final String hex(byte[] bytes, int len) {
        // A null array gives null. If len is below the array length, only that many bytes are
        // printed and texts[3] is appended; a negative len prints no bytes but still adds the
        // suffix.
        if (bytes == null)
            return null;
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        int l = bytes.length;
        if (len > l)
            len = l;
        for (int i = 0; i < len; i++) {
            // Adds the leading zero for bytes whose high nibble is clear, so each byte takes two
            // lowercase digits: 0x0A gives "0a".
            if ((bytes[i] & 0xF0) == 0)
                sb.append('0');
            // Masking with 0xFF stops sign extension; without it, byte -1 would print as
            // "ffffffff" instead of "ff".
            sb.append(Integer.toHexString(bytes[i] & 0xFF));
        }
        if (len != l)
            sb.append(texts[3]);
        return sb.toString();
    }

    // Return int array as hex, optionally up to a max length
    public static final String hex(int[] bytes, int len) {
        // Each int is cut to its low 16 bits and printed as four hex digits. A '0' is added for
        // each clear top nibble, up to three: 0x1A gives "001a", 0x5 gives "0005" and 0x123 gives
        // "0123". The length limit and the texts[3] suffix work as in the byte version.
        if (bytes == null)
            return null;
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        int l = bytes.length;
        if (len > l)
            len = l;
        for (int i = 0; i < len; i++) {
            if ((bytes[i] & 0xF000) == 0)
                sb.append('0');
            if ((bytes[i] & 0xFF00) == 0)
                sb.append('0');
            if ((bytes[i] & 0xFFF0) == 0)
                sb.append('0');
            sb.append(Integer.toHexString(bytes[i] & 0xFFFF));
        }
        if (len != l)
            sb.append(texts[3]);
        return sb.toString();
    }

    // Below this point is all about Unicode script detection.
    public static final int SCRIPT_DEFAULT = 0;
    /**
     * Script numbers run from 0 to 65 and index isoScriptNames. They are also stored in the byte
     * table scriptByCodePoint, so any new value must stay below 128 and have a name at the same
     * index.
     */
    public static final int SCRIPT_ARABIC = 1;
    public static final int SCRIPT_ARMENIAN = 2;
    public static final int SCRIPT_BALINESE = 3;
    public static final int SCRIPT_BENGALI = 4;
    public static final int SCRIPT_BOPOMOFO = 5;
    public static final int SCRIPT_BRAILLE = 6;
    public static final int SCRIPT_BUGINESE = 7;
    public static final int SCRIPT_BUHID = 8;
    public static final int SCRIPT_CANADIAN = 9;
    public static final int SCRIPT_CHEROKEE = 10;
    public static final int SCRIPT_COPTIC = 11;
    public static final int SCRIPT_SUMERO_AKKADIAN = 12;
    public static final int SCRIPT_CYPRIOT = 13;
    public static final int SCRIPT_CYRILLIC = 14;
    public static final int SCRIPT_DESERET = 15;
    public static final int SCRIPT_DEVANAGARI = 16;
    public static final int SCRIPT_ETHIOPIC = 17;
    public static final int SCRIPT_GEORGIAN = 18;
    public static final int SCRIPT_GLAGOLITIC = 19;
    public static final int SCRIPT_GOTHIC = 20;
    public static final int SCRIPT_GREEK = 21;
    public static final int SCRIPT_GUJURATI = 22;
    public static final int SCRIPT_GURUMUKHI = 23;
    public static final int SCRIPT_HANIDEOGRAPHS = 24;
    public static final int SCRIPT_HANGUL = 25;
    public static final int SCRIPT_HANUNOO = 26;
    public static final int SCRIPT_HEBREW = 27;
    public static final int SCRIPT_HIRAGANA = 28;
    public static final int SCRIPT_JAVANESE = 29;
    public static final int SCRIPT_KANNADA = 30;
    public static final int SCRIPT_KATAKANA = 31;
    public static final int SCRIPT_KHAROSHTI = 32;
    public static final int SCRIPT_KHMER = 33;
    public static final int SCRIPT_LAO = 34;
    public static final int SCRIPT_LATIN = 35;
    public static final int SCRIPT_LIMBU = 36;
    public static final int SCRIPT_LINEARB = 37;
    public static final int SCRIPT_MALAYAM = 38;
    public static final int SCRIPT_MONGOLIAN = 39;
    public static final int SCRIPT_MYANMAR = 40;
    public static final int SCRIPT_TAI_LU = 41;
    public static final int SCRIPT_NKO = 42;
    public static final int SCRIPT_OGHAM = 43;
    public static final int SCRIPT_OLDITALIC = 44;
    public static final int SCRIPT_OLDPERSIAN = 45;
    public static final int SCRIPT_ORIYA = 46;
    public static final int SCRIPT_OSMANYA = 47;
    public static final int SCRIPT_PHAGS_PA = 48;
    public static final int SCRIPT_PHONECIAN = 49;
    public static final int SCRIPT_RUNIC = 50;
    public static final int SCRIPT_SHAVIAN = 51;
    public static final int SCRIPT_SINHALA = 52;
    public static final int SCRIPT_SYLOTI_NAGRI = 53;
    public static final int SCRIPT_SYRIAC = 54;
    public static final int SCRIPT_TAGALOG = 55;
    public static final int SCRIPT_TAGBANWA = 56;
    public static final int SCRIPT_TAI_LE = 57;
    public static final int SCRIPT_TAMIL = 58;
    public static final int SCRIPT_TELUGU = 59;
    public static final int SCRIPT_THAANA = 60;
    public static final int SCRIPT_THAI = 61;
    public static final int SCRIPT_TIBETAN = 62;
    public static final int SCRIPT_TIFINAGH = 63;
    public static final int SCRIPT_UGARITIC = 64;
    public static final int SCRIPT_YI = 65;

    /**
     * isoScriptNames holds 66 names, one for each script number from 0 to 65.
     */
    public static final int getNumISOScripts() {
        return isoScriptNames.length;
    }

    /**
     * Negative numbers give null, including the -1 that getISOScriptNumber returns for no match
     * and getISOScript returns for combining characters. A number of getNumISOScripts or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String getISOScriptName(int script) { // 获取脚本名称  script-某名称
        return script < 0 ? null : isoScriptNames[script];
    }

    /** 获取脚本编号 */
    public static final int getISOScriptNumber(String script) {
        // A name of two characters is looked up as that name with its last character repeated
        // twice more, so "ab" becomes "abbb". An empty string throws at charAt(-1). Matching is
        // exact and case-sensitive.
        while (script.length() < 4)
            script = script + script.charAt(script.length() - 1); // 当script小于4个字符时，以其后面的字符补齐短缺的位数

        for (int i = 0; i < isoScriptNames.length; i++)
            if (isoScriptNames[i].equals(script))
                return i;

        return -1;
    }

    /**
     * The order must match the SCRIPT_ numbers, since getISOScriptName indexes this array
     * directly.
     */
    private static final String[] isoScriptNames = {
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")),
            xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf("")), xorDecode(charsOf(""))};

    // script number for each BMP code point; -1 marks combining characters
    private static final byte[] scriptByCodePoint = new byte[65536];
    static {
        // Later assignments overwrite earlier ones, so exceptions come after the ranges they cut
        // into. Points never assigned stay 0, which is SCRIPT_DEFAULT.
        for (int i = 0x41; i <= 0x5A; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0x61; i <= 0x7A; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        scriptByCodePoint[0xAA] = SCRIPT_LATIN;
        scriptByCodePoint[0xBA] = SCRIPT_LATIN;
        // The two Latin ranges skip 0x294, which stays SCRIPT_DEFAULT. The next two lines reset
        // 0xD7 and 0xF7 inside this range.
        for (int i = 0xc0; i <= 0x293; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        scriptByCodePoint[0xd7] = SCRIPT_DEFAULT;
        scriptByCodePoint[0xf7] = SCRIPT_DEFAULT;
        for (int i = 0x295; i <= 0x2B8; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0x2E0; i <= 0x2E4; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;

        // -1 fits in the byte table and is what getISOScript returns for combining characters.
        for (int i = 0x300; i <= 0x36F; i++)
            scriptByCodePoint[i] = -1;

        for (int i = 0x374; i <= 0x3FF; i++)
            scriptByCodePoint[i] = SCRIPT_GREEK;
        // Runs after the Greek range so that these fourteen points become Coptic.
        for (int i = 0x3e2; i <= 0x3ef; i++)
            scriptByCodePoint[i] = SCRIPT_COPTIC;

        for (int i = 0x400; i <= 0x52F; i++)
            scriptByCodePoint[i] = SCRIPT_CYRILLIC;
        for (int i = 0x530; i <= 0x58F; i++)
            scriptByCodePoint[i] = SCRIPT_ARMENIAN;

        for (int i = 0x590; i <= 0x5FF; i++)
            scriptByCodePoint[i] = SCRIPT_HEBREW;

        for (int i = 0x600; i <= 0x6DF; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;
        // Resets marks inside the Arabic range to -1 after the range has been assigned.
        for (int i = 0x64b; i <= 0x655; i++)
            scriptByCodePoint[i] = -1;
        scriptByCodePoint[0x670] = -1;

        for (int i = 0x700; i <= 0x74f; i++)
            scriptByCodePoint[i] = SCRIPT_SYRIAC;
        for (int i = 0x750; i <= 0x77f; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;
        for (int i = 0x780; i <= 0x7b1; i++)
            scriptByCodePoint[i] = SCRIPT_THAANA;

        for (int i = 0x7c0; i <= 0x7fa; i++)
            scriptByCodePoint[i] = SCRIPT_NKO;

        for (int i = 0x900; i <= 0x97f; i++)
            scriptByCodePoint[i] = SCRIPT_DEVANAGARI;
        for (int i = 0x980; i <= 0x9ff; i++)
            scriptByCodePoint[i] = SCRIPT_BENGALI;
        for (int i = 0xa00; i <= 0xa7f; i++)
            scriptByCodePoint[i] = SCRIPT_GURUMUKHI;
        for (int i = 0xa80; i <= 0xaff; i++)
            scriptByCodePoint[i] = SCRIPT_GUJURATI;
        for (int i = 0xb00; i <= 0xb7f; i++)
            scriptByCodePoint[i] = SCRIPT_ORIYA;
        for (int i = 0xb80; i <= 0xbff; i++)
            scriptByCodePoint[i] = SCRIPT_TAMIL;
        for (int i = 0xc00; i <= 0xc7f; i++)
            scriptByCodePoint[i] = SCRIPT_TELUGU;
        for (int i = 0xc80; i <= 0xcff; i++)
            scriptByCodePoint[i] = SCRIPT_KANNADA;
        for (int i = 0xd00; i <= 0xd7f; i++)
            scriptByCodePoint[i] = SCRIPT_MALAYAM;
        for (int i = 0xd80; i <= 0xdff; i++)
            scriptByCodePoint[i] = SCRIPT_SINHALA;
        for (int i = 0xe00; i <= 0xe7f; i++)
            scriptByCodePoint[i] = SCRIPT_THAI;
        for (int i = 0xe80; i <= 0xeff; i++)
            scriptByCodePoint[i] = SCRIPT_LAO;
        for (int i = 0xf00; i <= 0xfff; i++)
            scriptByCodePoint[i] = SCRIPT_TIBETAN;
        for (int i = 0x1000; i <= 0x109f; i++)
            scriptByCodePoint[i] = SCRIPT_MYANMAR;

        for (int i = 0x10a0; i <= 0x10ff; i++)
            scriptByCodePoint[i] = SCRIPT_GEORGIAN;

        for (int i = 0x1100; i <= 0x11ff; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;

        for (int i = 0x1200; i <= 0x139f; i++)
            scriptByCodePoint[i] = SCRIPT_ETHIOPIC;

        for (int i = 0x13a0; i <= 0x13ff; i++)
            scriptByCodePoint[i] = SCRIPT_CHEROKEE;

        for (int i = 0x1400; i <= 0x167f; i++)
            scriptByCodePoint[i] = SCRIPT_CANADIAN;

        for (int i = 0x1680; i <= 0x169f; i++)
            scriptByCodePoint[i] = SCRIPT_OGHAM;
        for (int i = 0x16a0; i <= 0x16ff; i++)
            scriptByCodePoint[i] = SCRIPT_RUNIC;
        for (int i = 0x1700; i <= 0x171f; i++)
            scriptByCodePoint[i] = SCRIPT_TAGALOG;
        for (int i = 0x1720; i <= 0x173F; i++)
            scriptByCodePoint[i] = SCRIPT_HANUNOO;
        for (int i = 0x1740; i <= 0x175f; i++)
            scriptByCodePoint[i] = SCRIPT_BUGINESE;
        for (int i = 0x1760; i <= 0x177f; i++)
            scriptByCodePoint[i] = SCRIPT_TAGBANWA;
        for (int i = 0x1780; i <= 0x17ff; i++)
            scriptByCodePoint[i] = SCRIPT_KHMER;
        for (int i = 0x1800; i <= 0x18af; i++)
            scriptByCodePoint[i] = SCRIPT_MONGOLIAN;

        for (int i = 0x1900; i <= 0x194f; i++)
            scriptByCodePoint[i] = SCRIPT_LIMBU;
        for (int i = 0x1950; i <= 0x197f; i++)
            scriptByCodePoint[i] = SCRIPT_TAI_LE;
        for (int i = 0x1980; i <= 0x19df; i++)
            scriptByCodePoint[i] = SCRIPT_TAI_LU;
        for (int i = 0x19e0; i <= 0x19ff; i++)
            scriptByCodePoint[i] = SCRIPT_KHMER;
        for (int i = 0x1a00; i <= 0x1a1f; i++)
            scriptByCodePoint[i] = SCRIPT_BALINESE;

        for (int i = 0x1b00; i <= 0x1b7f; i++)
            scriptByCodePoint[i] = SCRIPT_BUGINESE;

        // Latin across 0x1D00 to 0x1DBF first; single Greek and Cyrillic points and ranges then
        // overwrite parts of it.
        for (int i = 0x1d00; i <= 0x1dbf; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0x1d26; i <= 0x1d2a; i++)
            scriptByCodePoint[i] = SCRIPT_GREEK;
        scriptByCodePoint[0x1d2b] = SCRIPT_CYRILLIC;
        for (int i = 0x1d5d; i <= 0x1d61; i++)
            scriptByCodePoint[i] = SCRIPT_GREEK;
        for (int i = 0x1d66; i <= 0x1d6a; i++)
            scriptByCodePoint[i] = SCRIPT_GREEK;
        scriptByCodePoint[0x1d78] = SCRIPT_CYRILLIC;
        scriptByCodePoint[0x1dbf] = SCRIPT_GREEK;
        for (int i = 0x1dc0; i <= 0x1dca; i++)
            scriptByCodePoint[i] = -1;
        for (int i = 0x1dfe; i <= 0x1dff; i++)
            scriptByCodePoint[i] = -1;

        for (int i = 0x1e00; i <= 0x1eff; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0x1f00; i <= 0x1fff; i++)
            scriptByCodePoint[i] = SCRIPT_GREEK;
        // 0x200C and 0x200D are treated as combining (-1).
        for (int i = 0x200c; i <= 0x200d; i++)
            scriptByCodePoint[i] = -1;
        scriptByCodePoint[0x2071] = SCRIPT_LATIN;
        scriptByCodePoint[0x207f] = SCRIPT_LATIN;
        for (int i = 0x2090; i <= 0x2094; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0x20d0; i <= 0x20dc; i++)
            scriptByCodePoint[i] = -1;
        for (int i = 0x20dd; i <= 0x20e0; i++)
            scriptByCodePoint[i] = -1;
        scriptByCodePoint[0x20e1] = -1;
        for (int i = 0x20e2; i <= 0x20e4; i++)
            scriptByCodePoint[i] = -1;
        for (int i = 0x20e5; i <= 0x20ef; i++)
            scriptByCodePoint[i] = -1;
        scriptByCodePoint[0x2126] = SCRIPT_GREEK;
        for (int i = 0x212a; i <= 0x212b; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        scriptByCodePoint[0x2132] = SCRIPT_LATIN;
        scriptByCodePoint[0x214e] = SCRIPT_LATIN;
        scriptByCodePoint[0x2184] = SCRIPT_LATIN;
        for (int i = 0x2800; i <= 0x28ff; i++)
            scriptByCodePoint[i] = SCRIPT_BRAILLE;

        for (int i = 0x2c30; i <= 0x2c5f; i++)
            scriptByCodePoint[i] = SCRIPT_GLAGOLITIC;
        for (int i = 0x2c60; i <= 0x2c7f; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0x2c80; i <= 0x2cff; i++)
            scriptByCodePoint[i] = SCRIPT_COPTIC;
        for (int i = 0x2d00; i <= 0x2d2f; i++)
            scriptByCodePoint[i] = SCRIPT_GEORGIAN;
        for (int i = 0x2d30; i <= 0x2d7f; i++)
            scriptByCodePoint[i] = SCRIPT_TIFINAGH;
        for (int i = 0x2d80; i <= 0x2ddf; i++)
            scriptByCodePoint[i] = SCRIPT_ETHIOPIC;

        for (int i = 0x2e80; i <= 0x2eff; i++)
            scriptByCodePoint[i] = SCRIPT_HANIDEOGRAPHS;
        for (int i = 0x3021; i <= 0x3029; i++)
            scriptByCodePoint[i] = SCRIPT_HANIDEOGRAPHS;
        for (int i = 0x302a; i <= 0x302f; i++)
            scriptByCodePoint[i] = -1;
        for (int i = 0x3038; i <= 0x303b; i++)
            scriptByCodePoint[i] = SCRIPT_HANIDEOGRAPHS;
        // Hiragana is assigned first so that 0x3099 and 0x309A can be reset to -1 right after.
        for (int i = 0x3041; i <= 0x309f; i++)
            scriptByCodePoint[i] = SCRIPT_HIRAGANA;
        for (int i = 0x3099; i <= 0x309a; i++)
            scriptByCodePoint[i] = -1;
        for (int i = 0x30a0; i <= 0x30ff; i++)
            scriptByCodePoint[i] = SCRIPT_KATAKANA;
        for (int i = 0x3105; i <= 0x312f; i++)
            scriptByCodePoint[i] = SCRIPT_BOPOMOFO;
        for (int i = 0x3130; i <= 0x318f; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;
        for (int i = 0x31a0; i <= 0x31bf; i++)
            scriptByCodePoint[i] = SCRIPT_BOPOMOFO;
        for (int i = 0x31f0; i <= 0x31ff; i++)
            scriptByCodePoint[i] = SCRIPT_KATAKANA;
        for (int i = 0x3200; i <= 0x321f; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;
        for (int i = 0x3260; i <= 0x327f; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;

        for (int i = 0x3400; i <= 0x4dbf; i++)
            scriptByCodePoint[i] = SCRIPT_HANIDEOGRAPHS;

        for (int i = 0x4e00; i <= 0x9fbb; i++)
            scriptByCodePoint[i] = SCRIPT_HANIDEOGRAPHS;

        for (int i = 0xa000; i <= 0xa4cf; i++)
            scriptByCodePoint[i] = SCRIPT_YI;
        for (int i = 0xa800; i <= 0xa82f; i++)
            scriptByCodePoint[i] = SCRIPT_SYLOTI_NAGRI;
        for (int i = 0xa840; i <= 0xa87f; i++)
            scriptByCodePoint[i] = SCRIPT_PHAGS_PA;
        for (int i = 0xac00; i <= 0xd7af; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;

        for (int i = 0xf900; i <= 0xfaff; i++)
            scriptByCodePoint[i] = SCRIPT_HANIDEOGRAPHS;
        for (int i = 0xfb00; i <= 0xfb06; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0xfb13; i <= 0xfb17; i++)
            scriptByCodePoint[i] = SCRIPT_ARMENIAN;
        for (int i = 0xfb1d; i <= 0xfb36; i++)
            scriptByCodePoint[i] = SCRIPT_HEBREW;
        for (int i = 0xfb38; i <= 0xfb3c; i++)
            scriptByCodePoint[i] = SCRIPT_HEBREW;
        scriptByCodePoint[0xfb3e] = SCRIPT_HEBREW;
        for (int i = 0xfb40; i <= 0xfb41; i++)
            scriptByCodePoint[i] = SCRIPT_HEBREW;
        for (int i = 0xfb43; i <= 0xfb44; i++)
            scriptByCodePoint[i] = SCRIPT_HEBREW;
        for (int i = 0xfb46; i <= 0xfb4f; i++)
            scriptByCodePoint[i] = SCRIPT_HEBREW;
        for (int i = 0xfb50; i <= 0xfbb1; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;
        for (int i = 0xfbd3; i <= 0xfd3d; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;
        for (int i = 0xfd50; i <= 0xfd8f; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;
        for (int i = 0xfd92; i <= 0xfdc7; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;
        for (int i = 0xfdf0; i <= 0xfdfc; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;

        for (int i = 0xfe00; i <= 0xfe0f; i++)
            scriptByCodePoint[i] = -1;
        for (int i = 0xfe20; i <= 0xfe23; i++)
            scriptByCodePoint[i] = -1;
        for (int i = 0xfe70; i <= 0xfe74; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;
        for (int i = 0xfe76; i <= 0xfefc; i++)
            scriptByCodePoint[i] = SCRIPT_ARABIC;

        // Fullwidth Latin letters, then halfwidth Katakana and Hangul forms.
        for (int i = 0xff21; i <= 0xff3a; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0xff41; i <= 0xff5a; i++)
            scriptByCodePoint[i] = SCRIPT_LATIN;
        for (int i = 0xff66; i <= 0xff6f; i++)
            scriptByCodePoint[i] = SCRIPT_KATAKANA;
        for (int i = 0xff71; i <= 0xff9d; i++)
            scriptByCodePoint[i] = SCRIPT_KATAKANA;
        for (int i = 0xffa0; i <= 0xffbe; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;
        for (int i = 0xffc2; i <= 0xffc7; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;
        for (int i = 0xffca; i <= 0xffcf; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;
        for (int i = 0xffd2; i <= 0xffd7; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;
        for (int i = 0xffda; i <= 0xffdc; i++)
            scriptByCodePoint[i] = SCRIPT_HANGUL;
    }

    /** 返回码位所属的脚本编号，组合字符返回-1 */
    public static final int getISOScript(int code) {
        // BMP values are read from scriptByCodePoint, and a negative code throws. 0xFFFF and
        // larger values are checked against fixed ranges in order, and anything not listed gives
        // SCRIPT_DEFAULT. Example: 0x20001 lies in 0x20000 to 0x2A6DF and gives
        // SCRIPT_HANIDEOGRAPHS.
        if (code < 0xFFFF)
            return scriptByCodePoint[code];
        if (code >= 0x20000 && code <= 0x2A6DF)
            return SCRIPT_HANIDEOGRAPHS;
        if (code >= 0x2F800 && code <= 0x2FA1F)
            return SCRIPT_HANIDEOGRAPHS;
        if (code >= 0x10000 && code <= 0x100FF)
            return SCRIPT_LINEARB;
        if (code >= 0x12000 && code <= 0x1247F)
            return SCRIPT_SUMERO_AKKADIAN;
        if (code >= 0x10140 && code <= 0x1018F)
            return SCRIPT_GREEK;
        if (code >= 0x10300 && code <= 0x1032F)
            return SCRIPT_OLDITALIC;
        if (code >= 0x10330 && code <= 0x1037F)
            return SCRIPT_GOTHIC;
        if (code >= 0x10380 && code <= 0x1039F)
            return SCRIPT_UGARITIC;
        if (code >= 0x103A0 && code <= 0x103FF)
            return SCRIPT_OLDPERSIAN;
        if (code >= 0x10400 && code <= 0x1044F)
            return SCRIPT_DESERET;
        if (code >= 0x10450 && code <= 0x1047F)
            return SCRIPT_SHAVIAN;
        if (code >= 0x10480 && code <= 0x104AF)
            return SCRIPT_OSMANYA;
        if (code >= 0x10A00 && code <= 0x10A5F)
            return SCRIPT_KHAROSHTI;
        if (code >= 0x10800 && code <= 0x1083F)
            return SCRIPT_CYPRIOT;
        if (code >= 0x10900 && code <= 0x1091F)
            return SCRIPT_PHONECIAN;
        // These two ranges return -1, like the combining entries in the table.
        if (code >= 0x1D100 && code <= 0x1D1FF)
            return -1;
        if (code >= 0x1D200 && code <= 0x1D24F)
            return SCRIPT_GREEK;
        if (code >= 0xE0100 && code <= 0xE01EF)
            return -1;
        return SCRIPT_DEFAULT;
    }

    /**
     * Return a value indicating how a character should be shaped, depending on the
     * characters around it. Values between 0x620 and 0x7FF come from a lookup table,
     * 0x200C returns 1024, 0x200D returns 0, other letters return 3, non-spacing marks,
     * enclosing marks and format characters return 2048 and everything else returns 0.
     */
    public static final int getShapingType(int code) {
        // In 0x620 to 0x7FF, one char of shapingChars is read at code - 0x620 (1568). Subtracting
        // '0' (48) and shifting left by 8 turns a digit d into d * 256, so '2' gives 512. The
        // value 1024, from '4', is returned as -1.
        if (code >= 0x620 && code <= 0x7FF) {
            int i = (shapingChars[code - 1568] - 48) << 8;
            if (i == 1024)
                i = -1;
            return i;
        }
        if (code == 0x200C)
            return 1024;
        if (code == 0x200D)
            return 0;
        // (char) code keeps only the low 16 bits, so 0x10041 is tested as 0x41 and returns 3.
        if (Character.isLetter((char) code))
            return 3;
        int type = Character.getType((char) code);
        if (type == Character.NON_SPACING_MARK || type == Character.FORMAT || type == Character.ENCLOSING_MARK)
            return 2048;
        return 0;
    }

    /**
     * Returns the characters of the literal. A single-character literal is first XORed with 0x71,
     * and xorDecode then applies its own key on top; longer literals pass through unchanged.
     */
    private static char[] charsOf(String substitute) {
        char[] chars = substitute.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x71;
        return chars;
    }

    // decodes an obfuscated string with a repeating five-value XOR key
    private static String xorDecode(char[] string) {
        // Overwrites the array in place. Each character is XORed with a key picked by its index
        // mod 5, so indexes 0 and 5 use 95 and indexes 1 and 6 use 116. XOR is its own inverse, so
        // a second pass restores the input.
        final int x = string.length;
        for (int i = 0; i < x; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 113;
                    break;
            }
            string[i] ^= key;
        }
        String string2 = new String(string);
        // Interning returns the pooled instance, so equal results share one String.
        return string2.intern();
    }

    /**
     * getShapingType indexes this by code - 0x620, so it needs at least 480 characters to cover
     * code 0x7FF.
     */
    private static final char[] shapingChars = xorDecode(charsOf("")).toCharArray();

    /**
     * The 24 indexes are fixed by their callers. 0 to 2 are the split(String, char) errors, 3 is
     * the hex truncation suffix, 4 is moveTimeZone's fallback zone id, 5 to 7 are used by
     * parseDate, and 8 to 23 are language prefixes for quotes, so reordering entries changes those
     * callers.
     */
    private static String[] texts = {
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf("")),
            xorDecode(charsOf(""))
    };
}

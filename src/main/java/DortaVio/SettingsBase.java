package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.ExcC14NParameterSpec;

/**
 * An XML processor: a stage of a {@link TransformPipe} and the base of the XML tools. It takes its
 * input (data, file, source text or stream), reads it as a sequence of XML tokens reported to
 * startElement, applies the canonicalization (C14N) of its algorithm code, passes the result to the
 * next stage of its pipe, and reports log lines and progress to its listeners.
 * <p>
 * Token types of startElement: 1 start tag, 2 end tag, 3 text (and CDATA), 4 comment,
 * 5 processing instruction, 6 declaration (DOCTYPE).
 */
class SettingsBase
{
    private static final String C14N11 = "http://www.w3.org/2006/12/xml-c14n11";

    // stage of a pipe
    private TransformPipe pipe;
    private Object parent;
    private int index;
    private boolean active;
    private int mode;
    private String name = "";
    private boolean attached;
    private final Object lock;

    // canonicalization; -1: the input passes unchanged
    private String algorithmUri = "";
    private int algorithmCode = -1;
    private boolean deferred;
    private boolean omitXml;
    private String prefixes = "";
    private boolean secureMode;

    // input
    protected InputStream inputStream;
    private String inputFile = "";
    private String inputData = "";
    private String inputSource = "";
    private final ByteBuilder pending = new ByteBuilder();
    private String received = "";

    /** Options of the Transform setting: transform type, options, argument. */
    protected ByteBuilder transformOptions = new ByteBuilder();
    /** Result of the last setting that computes one. */
    protected ByteBuilder result = new ByteBuilder();

    private final List<SettingsListener> listeners = new ArrayList<SettingsListener>();
    private int logThreshold = 1;
    private long position;
    private long total;

    // current token
    private final List<Map<String, String>> scopes = new ArrayList<Map<String, String>>();
    private final List<String> path = new ArrayList<String>();
    private final List<String[]> attributes = new ArrayList<String[]>();
    private String currentNamespace = "";

    /**
     * @param owner the pipe the processor belongs to, or null
     * @param lock the object processing synchronizes on
     */
    public SettingsBase(Object owner, Object lock)
    {
        if (owner instanceof TransformPipe)
        {
            this.pipe = (TransformPipe) owner;
        }
        this.lock = lock == null ? new Object() : lock;
    }

    // ------------------------------------------------------------ stage of a pipe

    public void setPipe(TransformPipe pipe) { this.pipe = pipe; }
    public Object getParent() { return parent; }
    public void setParent(Object parent) { this.parent = parent; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name == null ? "" : name; }
    public boolean isAttached() { return attached; }
    public void setAttached(boolean attached) { this.attached = attached; }

    public String getAlgorithmUri() { return algorithmUri; }
    public void setAlgorithmUri(String uri) { this.algorithmUri = uri == null ? "" : uri; }
    /** 0 C14N, 1 C14N with comments, 2 exclusive C14N, 3 with comments, 4 C14N 1.1, 5 with comments. */
    public int getAlgorithmCode() { return algorithmCode; }
    public void setAlgorithmCode(int code) { this.algorithmCode = code; }
    public boolean isDeferred() { return deferred; }
    public void setDeferred(boolean deferred) { this.deferred = deferred; }
    public boolean isOmitXml() { return omitXml; }
    public void setOmitXml(boolean omitXml) { this.omitXml = omitXml; }
    /** Prefixes kept by exclusive canonicalization (InclusiveNamespaces PrefixList), space separated. */
    public String getPrefixes() { return prefixes; }
    public void setPrefixes(String prefixes) { this.prefixes = prefixes == null ? "" : prefixes; }
    public boolean isSecureMode() { return secureMode; }
    public void setSecureMode(boolean secureMode) { this.secureMode = secureMode; }

    /** Adds input; at the end of it the processor runs. */
    public void feedInput(String data, boolean eof)
    {
        if (data != null)
        {
            pending.append(data);
        }
        if (eof)
        {
            setInput(pending.toString());
            pending.clear();
            execute();
        }
    }

    /** Sets the whole input of the processor. */
    public void setInput(String data)
    {
        received = data == null ? "" : data;
    }

    /** The input the processor received (kept for the debug dump of its pipe). */
    public String getOutput()
    {
        return received;
    }

    public void setOutput(String text)
    {
        received = text == null ? "" : text;
    }

    /** Canonicalizes the input (or passes it unchanged) and gives it to the next stage, or to result. */
    public void execute()
    {
        synchronized (lock)
        {
            active = true;
            try
            {
                String out = algorithmCode < 0 ? received : canonicalize(received);
                if (pipe != null)
                {
                    pipe.setInputForStage(index, out);
                    pipe.clearStage(index);
                }
                else
                {
                    result.setValue(out);
                }
            }
            finally
            {
                active = false;
            }
        }
    }

    private String canonicalize(String xml)
    {
        String uri;
        switch (algorithmCode)
        {
            case 0: uri = CanonicalizationMethod.INCLUSIVE; break;
            case 1: uri = CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS; break;
            case 2: uri = CanonicalizationMethod.EXCLUSIVE; break;
            case 3: uri = CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS; break;
            case 4: uri = C14N11; break;
            case 5: uri = C14N11 + "#WithComments"; break;
            default: throw new CipherException(602, formatMessage("The transform method '{0}' is not supported.", algorithmCode));
        }
        try
        {
            TransformService ts = TransformService.getInstance(uri, "DOM");
            if ((algorithmCode == 2 || algorithmCode == 3) && prefixes.trim().length() > 0)
            {
                ts.init(new ExcC14NParameterSpec(Arrays.asList(prefixes.trim().split("\\s+"))));
            }
            else
            {
                ts.init(null);
            }
            DOMCryptoContext context = new DOMCryptoContext() { };
            context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.valueOf(secureMode));
            Data data = ts.transform(new OctetStreamData(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), context);
            return new String(readAll(((OctetStreamData) data).getOctetStream()), StandardCharsets.UTF_8);
        }
        catch (CipherException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new CipherException(ex, 602, "Canonicalization failed: " + ex.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------ input

    public String getInputFile() { return inputFile; }
    public void setInputFile(String file) { this.inputFile = file == null ? "" : file; }
    public String getInputData() { return inputData; }
    public void setInputData(String data) { this.inputData = data == null ? "" : data; }
    public String getInputSource() { return inputSource; }
    public void setInputSource(String source) { this.inputSource = source == null ? "" : source; }
    public void setInputStream(InputStream stream) { this.inputStream = stream; }

    /** The XML to read: the input data, else the source text, else the file, else the stream. */
    protected String readInput()
    {
        try
        {
            if (inputData.length() > 0)
                return inputData;
            if (inputSource.length() > 0)
                return inputSource;
            if (inputFile.length() > 0)
            {
                InputStream in = new FileInputStream(inputFile);
                try
                {
                    return new String(readAll(in), StandardCharsets.UTF_8);
                }
                finally
                {
                    in.close();
                }
            }
            if (inputStream != null)
                return new String(readAll(inputStream), StandardCharsets.UTF_8);
        }
        catch (java.io.IOException ex)
        {
            throw new CipherException(ex, 601, "Cannot read the input: " + ex.getMessage());
        }
        return received;
    }

    // ------------------------------------------------------------ settings

    /** Reset the settings to their defaults. */
    public void resetDefaults()
    {
        transformOptions.clear();
        result.clear();
        logThreshold = 1;
        listeners.clear();
    }

    public void addListener(SettingsListener listener)
    {
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /** Gets ("Name") or sets ("Name=Value") a setting. */
    public String config(String setting)
    {
        return handleSetting(new TransformRequest(setting));
    }

    /** Handles the settings of the base: LogThreshold; others are refused. */
    protected String handleSetting(TransformRequest setting) throws CipherException
    {
        if (setting.isNamed("LogThreshold"))
        {
            if (setting.isGet())
                return "" + logThreshold;
            logThreshold = setting.getIntValue();
            return "";
        }
        throw new CipherException(603, "Unknown setting '" + setting.getName() + "'.");
    }

    /** Writes the transform name (C14N, C14N_COMMENTS, EXC_C14N...) for a transform name or URI. */
    protected void lookupTransform(String transform, ByteBuilder out)
    {
        String t = transform == null ? "" : transform.trim();
        String n;
        if (t.equals(CanonicalizationMethod.INCLUSIVE))
            n = "C14N";
        else if (t.equals(CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS))
            n = "C14N_COMMENTS";
        else if (t.equals(CanonicalizationMethod.EXCLUSIVE))
            n = "EXC_C14N";
        else if (t.equals(CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS))
            n = "EXC_C14N_COMMENTS";
        else if (t.equals(C14N11))
            n = "C14N11";
        else if (t.equals(C14N11 + "#WithComments"))
            n = "C14N11_COMMENTS";
        else
            n = t.toUpperCase();
        out.setValue(n);
    }

    // ------------------------------------------------------------ log and progress

    /** Sends text to the listeners when its level is within the log threshold (0: output, always sent). */
    void emit(int level, String text)
    {
        if (level <= logThreshold)
        {
            for (SettingsListener l : new ArrayList<SettingsListener>(listeners))
                l.emitText(text);
        }
    }

    protected void log(String text) { emit(1, text); }
    protected void logMessage(String text) { emit(1, text); }
    protected void logWarning(String text) { emit(1, "Warning: " + text); }
    protected void logDetail(String text) { emit(2, text); }

    protected String formatMessage(String pattern, Object... args)
    {
        return MessageFormat.format(pattern.replace("'", "''"), args);
    }

    protected String formatText(String pattern, Object... args)
    {
        return formatMessage(pattern, args);
    }

    /** Reports the percentage done; returns false when a listener cancels. */
    protected boolean reportProgress(int percent, int state)
    {
        boolean[] cancel = new boolean[1];
        for (SettingsListener l : new ArrayList<SettingsListener>(listeners))
            l.updateProgress(position, 0, 100, percent, state, cancel);
        return !cancel[0];
    }

    /** Moves the position in the input on by count bytes and reports it. */
    protected boolean advance(int count, int state)
    {
        position += count;
        boolean[] cancel = new boolean[1];
        for (SettingsListener l : new ArrayList<SettingsListener>(listeners))
            l.updateOffset(position, state, cancel);
        return !cancel[0];
    }

    // ------------------------------------------------------------ string helpers

    protected static int lengthOf(String s) { return s == null ? 0 : s.length(); }
    protected static String concat(String a, String b) { return (a == null ? "" : a) + (b == null ? "" : b); }
    protected static int indexOf(String s, String part, int from) { return s == null ? -1 : s.indexOf(part, from); }
    protected static boolean isEmptyValue(String value, String empty) { return value == null || value.length() == 0 || value.equals(empty); }

    /** Splits the text at the separator, trimming the pieces, into the list. */
    protected static void split(String text, String separator, StringList out)
    {
        out.clear();
        if (text == null || text.length() == 0)
            return;
        int start = 0;
        while (true)
        {
            int i = text.indexOf(separator, start);
            out.appendElement((i < 0 ? text.substring(start) : text.substring(start, i)).trim());
            if (i < 0)
                break;
            start = i + separator.length();
        }
    }

    // ------------------------------------------------------------ reading tokens

    /** Reads the input from its start and reports every token to startElement. */
    protected void resetSearch()
    {
        String xml = readInput();
        total = xml.length();
        position = 0;
        scopes.clear();
        path.clear();
        attributes.clear();
        currentNamespace = "";
        int i = 0;
        while (i < xml.length())
        {
            if (xml.startsWith("<!--", i))
                i = token(xml, i, xml.indexOf("-->", i + 4), 3, 4);
            else if (xml.startsWith("<![CDATA[", i))
                i = token(xml, i, xml.indexOf("]]>", i + 9), 3, 3);
            else if (xml.startsWith("<?", i))
                i = token(xml, i, xml.indexOf("?>", i + 2), 2, 5);
            else if (xml.startsWith("<!", i))
                i = token(xml, i, declarationEnd(xml, i), 1, 6);
            else if (xml.startsWith("</", i))
                i = endTag(xml, i);
            else if (xml.charAt(i) == '<')
                i = startTag(xml, i);
            else
            {
                int end = xml.indexOf('<', i);
                if (end < 0)
                    end = xml.length();
                String text = xml.substring(i, end);
                startElement(3, text, currentNamespace, "", "");
                i = end;
            }
        }
    }

    private int token(String xml, int start, int end, int closeLength, int type)
    {
        if (end < 0)
            throw new CipherException(604, formatMessage("Unterminated XML token at {0}.", start));
        String raw = xml.substring(start, end + closeLength);
        startElement(type, raw, currentNamespace, "", "");
        return end + closeLength;
    }

    private static int declarationEnd(String xml, int start)
    {
        int depth = 0;
        for (int i = start; i < xml.length(); i++)
        {
            char c = xml.charAt(i);
            if (c == '[')
                depth++;
            else if (c == ']')
                depth--;
            else if (c == '>' && depth <= 0)
                return i;
        }
        return -1;
    }

    private int startTag(String xml, int start)
    {
        int i = start + 1;
        char quote = 0;
        while (i < xml.length() && (quote != 0 || xml.charAt(i) != '>'))
        {
            char c = xml.charAt(i);
            if (quote != 0)
            {
                if (c == quote)
                    quote = 0;
            }
            else if (c == '"' || c == '\'')
                quote = c;
            i++;
        }
        if (i >= xml.length())
            throw new CipherException(604, formatMessage("Unterminated XML token at {0}.", start));
        String raw = xml.substring(start, i + 1);
        boolean empty = xml.charAt(i - 1) == '/';
        String inner = xml.substring(start + 1, empty ? i - 1 : i);

        int n = 0;
        while (n < inner.length() && !Character.isWhitespace(inner.charAt(n)))
            n++;
        String qname = inner.substring(0, n);
        Map<String, String> scope = new HashMap<String, String>();
        attributes.clear();
        parseAttributes(inner.substring(n), scope);
        scopes.add(scope);
        path.add(qname);
        currentNamespace = resolve(prefixOf(qname));
        String local = localOf(qname);

        startElement(1, raw, currentNamespace, local, qname);
        if (empty)
            endElement("</" + qname + ">", qname);
        return i + 1;
    }

    private int endTag(String xml, int start)
    {
        int end = xml.indexOf('>', start);
        if (end < 0)
            throw new CipherException(604, formatMessage("Unterminated XML token at {0}.", start));
        endElement(xml.substring(start, end + 1), xml.substring(start + 2, end).trim());
        return end + 1;
    }

    private void endElement(String raw, String qname)
    {
        currentNamespace = resolve(prefixOf(qname));
        startElement(2, raw, currentNamespace, localOf(qname), qname);
        if (!scopes.isEmpty())
        {
            scopes.remove(scopes.size() - 1);
            path.remove(path.size() - 1);
        }
        attributes.clear();
    }

    private void parseAttributes(String text, Map<String, String> scope)
    {
        int i = 0;
        while (i < text.length())
        {
            while (i < text.length() && Character.isWhitespace(text.charAt(i)))
                i++;
            int eq = text.indexOf('=', i);
            if (i >= text.length() || eq < 0)
                break;
            String attr = text.substring(i, eq).trim();
            i = eq + 1;
            while (i < text.length() && Character.isWhitespace(text.charAt(i)))
                i++;
            if (i >= text.length())
                break;
            char quote = text.charAt(i);
            int close = text.indexOf(quote, i + 1);
            if (close < 0)
                throw new CipherException(604, "Unterminated attribute value.");
            String value = unescape(text.substring(i + 1, close));
            i = close + 1;
            if (attr.equals("xmlns"))
                scope.put("", value);
            else if (attr.startsWith("xmlns:"))
                scope.put(attr.substring(6), value);
            else
                attributes.add(new String[] {attr, value});
        }
    }

    private static String prefixOf(String qname)
    {
        int c = qname.indexOf(':');
        return c < 0 ? "" : qname.substring(0, c);
    }

    private static String localOf(String qname)
    {
        int c = qname.indexOf(':');
        return c < 0 ? qname : qname.substring(c + 1);
    }

    private String resolve(String prefix)
    {
        if (prefix.equals("xml"))
            return "http://www.w3.org/XML/1998/namespace";
        for (int s = scopes.size() - 1; s >= 0; s--)
        {
            String uri = scopes.get(s).get(prefix);
            if (uri != null)
                return uri;
        }
        return "";
    }

    private static String unescape(String s)
    {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Receives a token of the input; the base only counts it in the progress. */
    protected void startElement(int type, String bytes, String namespace, String localName, String qualifiedName)
    {
        advance(StringUtils.toBytes(bytes).length, 0);
    }

    /** Whether the current element has the local name and namespace URI. */
    protected boolean matchesElement(String localName, String name, String namespace)
    {
        return name.equals(localName) && (namespace == null ? "" : namespace).equals(currentNamespace);
    }

    /** The path, attributes and namespaces in scope of the current element. */
    protected TokenMatcher createMatcher()
    {
        StringBuilder p = new StringBuilder();
        for (String e : path)
            p.append('/').append(e);
        TokenMatcher matcher = new TokenMatcher(p.toString());
        for (String[] a : attributes)
            matcher.addAttribute(a[0], a[1]);
        Map<String, String> inScope = new HashMap<String, String>();
        for (Map<String, String> scope : scopes)
            inScope.putAll(scope);
        for (Map.Entry<String, String> ns : inScope.entrySet())
            matcher.addNamespace(ns.getKey(), ns.getValue());
        return matcher;
    }

    /** Adds the names of the attributes of the current element (namespace declarations excluded). */
    protected void collectAttributes(StringList names)
    {
        for (String[] a : attributes)
            names.appendElement(a[0]);
    }

    /**
     * The value of an attribute of the current element, escaped for an attribute value (or, when
     * asText, for element text); "" when there is no such attribute.
     */
    protected String escapeValue(String attributeName, boolean asText)
    {
        String value = "";
        for (String[] a : attributes)
        {
            if (a[0].equals(attributeName))
            {
                value = a[1];
                break;
            }
        }
        String s = value.replace("&", "&amp;").replace("<", "&lt;");
        if (asText)
            return s.replace(">", "&gt;").replace("\r", "&#xD;");
        return s.replace("\"", "&quot;").replace("\t", "&#x9;").replace("\n", "&#xA;").replace("\r", "&#xD;");
    }
}

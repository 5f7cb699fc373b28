package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Parses Oracle style "NAME=VALUE" and "(NAME=VALUE)" parameter strings.
 */
class OracleParams
{

    private String source;
    private List<String> names;
    private Hashtable<String, OracleParam> paramMap;

    public void parse(String source) throws Exception {
        this.source = source;
        names = new ArrayList<String>();
        paramMap = new Hashtable<String, OracleParam>();
        String tokenValue;
        Object valueToken;
        OracleParam param;
        Tokenizer tokenizer = new Tokenizer(source);
        while ((tokenValue = tokenizer.nextToken()) != null) {
            expect(tokenizer, "=");
            valueToken = parseValue(tokenizer);
            if (tokenValue != null && tokenValue.length() > 0 && valueToken != null ) {
                param = new OracleParam(tokenValue.toUpperCase(), valueToken);
                names.add(param.getName());
                paramMap.put(param.getName(), param);
            } else {
                break;
            }
        }
    }

    public OracleParam get(String name) {
        return paramMap.get(name);
    }

    public List<String> getNames() {
        return names;
    }


    private Vector parseSequence(Tokenizer tokenizer) throws Exception {
        Vector result = new Vector();
        String tokenValue;
        Object valueToken;
        do {
            expect(tokenizer, "(");
            tokenValue = tokenizer.nextToken();
            expect(tokenizer, "=");
            valueToken = parseValue(tokenizer);
            expect(tokenizer, ")");
            result.add(new OracleParam(tokenValue.toUpperCase(), valueToken));
            tokenValue = tokenizer.peekToken();
        } while ( tokenValue != null && tokenValue.equals("("));

        return result;
    }

    private Object parseValue(Tokenizer tokenizer) throws Exception {
        String tokenValue = tokenizer.peekToken();
        if (StringUtils.isNullOrEmpty(tokenValue)) {
            return null;
        } else if (tokenValue.equals("(")) {
            return parseSequence(tokenizer);
        } else {
            return tokenizer.nextToken();
        }
    }

    private void expect(Tokenizer tokenizer, String expected)throws Exception {
        String tokenValue = tokenizer.nextToken();
        if ( tokenValue == null || !tokenValue.equals(expected)) {
            fail(StringUtils.format("Expected {0} but found {1} instead at position {2}.", new String[] { expected, tokenValue, "" + tokenizer.getPosition()}));
        }
    }

    private void fail(String message ) throws Exception {
        throw new Exception("Malformed Oracle Parameters: " + source + "\r\n " + message);
    }

    class Tokenizer {
        private String source;
        private int position;
        private StringBuilder token;

        public Tokenizer(String source) {
            this.source = source;
            position = 0;
            token = new StringBuilder();
        }

        public String peekToken() {
            int peek_position = position;
            String value = nextToken();
            position = peek_position;
            return value;
        }

        public String nextToken() {
            while (position < source.length() && (source.charAt(position) == ' ' || source.charAt(position) == '\r'
                    || source.charAt(position) == '\n' || source.charAt(position) == '\t')) {
                position+=1;
            }
            if ( position < source.length()) {
                char c;
                while (position < source.length()) {
                    c = source.charAt(position);
                    if (c == ' ' || c == '\r' || c == '\n'|| c == '\t') {
                        break;
                    } else if ( c == '=' || c == '(' || c == ')') {
                        if ( token.length() == 0) {
                            token.append(c);
                            position+=1;
                        }
                        break;
                    } else {
                        token.append(c);
                        position+=1;
                    }
                }
                String tokenValue = token.toString();
                token.setLength(0);
                return tokenValue;
            } else {
                return null;
            }
        }

        public int getPosition() {
            return position;
        }

    }
}

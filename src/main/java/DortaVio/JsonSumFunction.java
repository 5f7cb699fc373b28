/*
 * Sums numeric values that a simplified JSONPath selects from a JSON document. collectValues turns
 * the path into a slash-separated prefix, a bracketed index spec and a tail. It selects the prefix
 * node with JsonNavigator, walks that node's children by position and selects each matching child
 * with the tail appended, collecting the value strings. evaluate parses each collected string as a
 * double and returns the formatted total. Any failure inside collectValues is rethrown as an
 * HttpRuntimeException.
 */
package DortaVio;

import java.util.Vector;

public class JsonSumFunction extends DateFunctionBase implements Formatter
{

    @Override
    public String getInfo()
    {
        return "<rsb:info title='JSON_SUM(json, jsonpath)' desc='Compute the summary value in json according to the JSONPath expression. " +
                "Return value is numeric or null.'>" +
                "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
                "<input name='json' desc='The JSON document to compute.' required='true'/>" +
                "<input name='jsonpath' desc='The JSONPath used to select the nodes, [x], [2..], [..8] or [1..12] are accepted.'/>" +
                "<output desc='Compute the summary value in json according to the JSONPath expression. Return value is numeric or null.' xsi:type='string'/>" +
                "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws SqlException
    {
        // The path argument is optional, and a null document gives null rather than a zero sum.
        if (args.length < 1)
        {
            throw FunctionException.create("JSON_SUM", "You must set at least one parameter.");
        }

        if(args[0] == null){
            return null;
        }

        Vector nodes = collectValues(args);

        double sum = 0;
        for (Object n : nodes){
            String node = (String)n;
            // Any exception from the conversion is reported as a non-numeric value, using the raw
            // node text.
            try{
                sum += StringUtils.toDouble(node, 0);
            } catch (Exception e){
                throw new HttpRuntimeException("The value " + n + " is not a numeric.");
            }
        }

        return StringUtils.formatDouble(sum);

    }

    /**
     * Returns one entry per matching child in child order; an entry is null when the child
     * selected with the tail has no node.
     */
    public static Vector collectValues(String[] args) throws SqlException {
        try{
            String json = args[0];
            String jsonpath = "";
            if (args.length >= 2){
                jsonpath = args[1];
            }

            // The check runs before the "$" is stripped, so "$.a[x]" counts as relative. Relative
            // paths number children from 0 and absolute paths (leading "/") number them from 1.
            boolean relative = false;
            if (!jsonpath.startsWith("/")){
                relative = true;
            }
            if (jsonpath.startsWith("$")){
                jsonpath = jsonpath.substring(1);
            }

            StringBuffer p = new StringBuffer();
            StringBuffer t = new StringBuffer();

            String index = "";
            p.append("/json/");

            // Only the first "[" and first "]" are used. Dots before them become the prefix, and
            // dots after them become the tail, as slashes. For "items[x].price", p becomes
            // "/json/items/", t becomes "/price" and index becomes "x".
            int i1 = jsonpath.indexOf("[");
            int i2 = jsonpath.indexOf("]");
            // Without a bracket pair the index stays empty, so every child of "/json/" is
            // selected.
            if (i1 != -1 && i2 != -1){
                String c1 = jsonpath.substring(0, i1).replace('.', '/');

                p.append(c1);
                if (!c1.endsWith("/") && c1.length() > 0) {
                    p.append("/");
                }

                String c2 = jsonpath.substring(i2 + 1).replace('.', '/');
                if (!c2.startsWith("/") && c2.length() > 0){
                    t.append("/");
                }

                t.append(c2);

                index = jsonpath.substring(i1 + 1, i2);

            }

            boolean bAll = false;
            boolean bRange = false;
            int iMin = -1;
            int iMax = -1;
            try{
                // "a..b" is a range, and a side that fails to parse becomes -1. "[2..]" gives iMin
                // 2 and iMax -1 (no upper bound), and "[..8]" gives iMin -1, so only the upper
                // bound of 8 applies. "x" or an empty index selects all children; anything else is
                // a single index.
                if (index.length() > 0){
                    int ix = index.indexOf("..");
                    if (ix > -1){
                        bRange = true;
                        iMin = StringUtils.toInt(index.substring(0, ix), -1);
                        iMax = StringUtils.toInt(index.substring(ix+2), -1);
                    } else if (index.equalsIgnoreCase("x")){
                        bAll = true;
                    } else {
                        iMin = StringUtils.toInt(index, -1);
                    }
                } else {
                    bAll = true;
                }
            } catch (SqlException de){
                throw new HttpRuntimeException("Invalid path : " + jsonpath + ", " + WriteException.describe(de));
            }

            JsonNavigator parser = new JsonNavigator(null, new Object());
            parser.setReturnAll(true);
            parser.setJson(json);
            parser.setRelative(relative);

            Vector result = new Vector();

            JsonNode node = parser.select(p.toString());

            if (node != null) {
                // Matching is done against child positions, so a range reaching past the child
                // count simply stops at the last child.
                int max = node.getChildTotal();
                for (int i = 0; i < max; i++)
                {
                    //if begin from 0, the index will be 0, till max -1.
                    //otherwise, index from 1 till child total.
                    //[x] => 1+), [0..4] xpath
                    int ix = relative ? i : i + 1;
                    boolean bFound = false;
                    if (bRange) {
                        //iMin .. iMax
                        if (ix >= iMin && (ix <= iMax || iMax == -1)) {
                            bFound = true;
                        }
                    } else if (bAll) {
                        //x
                        bFound = true;
                    } else {
                        // specify the index.
                        if (ix == iMin) {
                            bFound = true;
                        }
                    }

                    if (bFound) {

                        String subnode = null;

                        // For the example path and relative child 0, this selects
                        // "/json/items/[0]/price".
                        JsonNode n = parser.select(p.toString() + "[" + ix + "]" + t.toString());

                        if (n != null) {
                            subnode = n.getValue();
                        }

                        result.add(subnode);
                    }
                }
            }
            return result;

        } catch (Exception e){
            throw new HttpRuntimeException(WriteException.describe(e));
        }
    }
}

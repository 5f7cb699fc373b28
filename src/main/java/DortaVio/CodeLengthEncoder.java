/*
 * Compresses the inherited code-length array into a run-length symbol stream, then writes it
 * through a Huffman tree, with extra bits after each repeat symbol. encode must run first, since
 * it fills symbols, values and codes and advances count, which writeTo and countSymbols both read.
 */
package DortaVio;

/** Used for encoding and transmitting the code length array.
*/
class CodeLengthEncoder extends HuffmanTree
{
int          count   = 0;
byte []      symbols;
int []       values;
int []       codes;

public CodeLengthEncoder(int max, int huffLen)
{
    super(max, huffLen);
}

/**
 * Counts entries from index i onward that equal test_val, stopping at the first mismatch, the
 * array end or max_count; for lengths 5,5,5,2 with i=1 and test_val 5 it returns 2.
 */
private int countMatches(int test_val, int i, int max_count)
{
    int j, ret_val;
    ret_val = 0;
    for(j=i; j<codeLengths.length; j++)
    {
        if (ret_val >= max_count) break;
        if (codeLengths[j] != test_val) break;
        ret_val++;
    }
    return ret_val;
}

public void encode()
{
    int     i   = 0;
    int     match_count;

    symbols = new byte[codeLengths.length];
    values  = new int[codeLengths.length];
    codes   = new int[codeLengths.length];

    while(i<codeLengths.length)
    {
        if (codeLengths[i] == 0)
        {
            // Zero runs of 11 to 138 become symbol 18 with count-11 in 7 extra bits, and runs of 3
            // to 10 become 17 with count-3 in 3 bits, so five zeros give 17 with value 2; shorter
            // runs are literal zeros. A run reaching the end is dropped, but an all-zero array
            // still yields one 0.
            match_count = 1 + countMatches(0, i + 1, 137);
            if (i + match_count == codeLengths.length) // handle trailing zeros 
            {
                if (count == 0) symbols[count++] = (byte)0; // handle all zero input array
                break;
            }
            if (match_count >= 11)
            {
                codes[count] = 7;
                values[count] = match_count - 11;
                symbols[count++] = (byte)18;                    
                i += match_count;
            }
            else if (match_count >= 3)
            {
                codes[count] = 3;
                values[count] = match_count - 3;
                symbols[count++] = (byte)17;                    
                i += match_count;
            }
            else
            {
                symbols[count++] = (byte)0;
                i++;
            }
        }
        else
        {
            // A nonzero value is emitted once, then symbol 16 with 2 extra bits stands for 3 to 6
            // further copies; length 8 repeated 5 times gives 8, then 16 with value 1.
            match_count = 1 + countMatches(codeLengths[i], i + 1, 3+3);
            symbols[count++] = codeLengths[i];
            i++;
            if (match_count >= 4)
            { 
                values[count] = (byte)(match_count - 4);
                codes[count]  = 2;
                symbols[count++] = (byte)16;
                i += match_count-1;
            }
        }
    }
}

public void writeTo(BitBuffer2 os, HuffmanTree tree)
{
    tree.writeHeader(os);
    // Loop through the items, adding each one.
    for(int i=0; i<count; i++) 
    { 
        tree.writeSymbol(symbols[i]); 
        if (symbols[i] > 15)
        {
            os.writeBits(values[i], codes[i]);
        }
      }
}

public void countSymbols(HuffmanTree freq)
{
    for(int i=0; i<count; i++) 
    { 
        freq.frequencies[symbols[i]]++; 
    }         
}

}

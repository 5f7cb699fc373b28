/*
 * Growable stack of strings with a parallel per-entry counter that push resets to zero and the
 * top-count methods adjust; maxDepth is only stored and returned.
 */
package DortaVio;

class StringStack
{
	private String[] items = new String[16];
    private int[] counts = new int[16];
    private int capacity = 16;
    private int size = 0;
    private int maxDepth = 0;

	public StringStack()
	{
	}

	public void push(String x)
	{
		// Both arrays double together, so the 17th push grows capacity from 16 to 32 and keeps
		// items and counts aligned by index.
		if (size == capacity)
		{
            capacity *= 2;
            String[] demoTemp = new String[capacity];
            System.arraycopy(items, 0, demoTemp, 0, size);
            items = demoTemp;
            int[] demoTempI = new int[capacity];
            System.arraycopy(counts, 0, demoTempI, 0, size);
            counts = demoTempI;
        }

       	items[size] = x;
        counts[size] = 0;
        size++;
	}

	public void pop()
	{
        size--;
    }

    public void setMaxDepth(int x)
	{
    	this.maxDepth = x;
    }

	public int getMaxDepth()
	{
    	return maxDepth;
    }

    public String peek()
    {
        return items[size-1];
    }

    /**
     * Indexes from the bottom, so level 0 is the first string pushed.
     */
    public String getAt(int level)
    {
       return items[level];
    }

    public void setTopCount(int count)
    {
    	counts[size-1] = count;
    }

    public void incrementTopCount()
    {
    	counts[size-1]++;
    }

    public int getDepth()
    {
    	return size;
    }
}

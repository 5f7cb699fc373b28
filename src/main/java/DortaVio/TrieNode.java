package DortaVio;

/**
 * A node of a {@link CharTrie}: its parent, the nodes of the next bit (0 and 1) and, on a
 * leaf, the character whose code ends there.
 */
class TrieNode {

	TrieNode parent;
	TrieNode zero;
	TrieNode one;
	char value;

	TrieNode(TrieNode parent, TrieNode zero, TrieNode one) {
		this.parent = parent;
		this.zero = zero;
		this.one = one;
	}
}

/*
 * Builds a binary trie from the TrieData code table at construction and decodes a complete bit
 * code into its character. Each code byte selects a branch: 1 goes to the one child and any other
 * value to the zero child.
 */
package DortaVio;

/**
 * Binary trie that decodes bit codes into characters.
 */
class CharTrie {

  CharTrie() {
    buildTable();
  }

  private void buildTable() {
    for (int i = 0; i < TrieData.size(); i++) {
      addEntry(TrieData.getCode(i), TrieData.getChar(i));
    }
  }

  private void addEntry(byte[] code, char value) {
    TrieNode node = root;
    for (int i = 0; i < code.length; i++) {
      if (code[i] != 1) { // zero code
        if (node.zero == null)
          node.zero = new TrieNode(node, null, null);
        node = node.zero;
      } else {
        if (node.one == null)
          node.one = new TrieNode(node, null, null);
        node = node.one;
      }
    }
    node.value = value;
  }

  public boolean decode(byte[] code, StringBuffer buff) {
    TrieNode node = root;
    for (int i = 0; i < code.length; i++) {
      node = (code[i] == 1) ? node.one : node.zero;
    }
    // An inner node means the bits are only a prefix of longer codes, so nothing is appended.
    if (node.zero == null && node.one == null) {
      buff.append(node.value);
      return true;
    } else {
      return false;
    }
  }

  private TrieNode root = new TrieNode(null, null, null);
}

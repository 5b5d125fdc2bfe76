/*
 * One trie entry: its character, terminal flag, count and branch of children.
 */
package com.dravatia.inputmethod;

final class TrieNode {
    char character;
    boolean terminal;
    int count;

    TrieBranch branch;
}

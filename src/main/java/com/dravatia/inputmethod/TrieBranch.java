/*
 * Children of a trie node: a size counter and a two-slot initial array.
 */
package com.dravatia.inputmethod;

final class TrieBranch {
    int size=0; 
    TrieNode[] nodes=new TrieNode[2];
}

/*
 * Holds the start position and item count requested for a list fetch.
 */
package com.ralnevan.android.social;

/**
 * 一覧取得の開始位置と件数.
 */
public class PagingOption {

    public int start;

    public int count;
}

/*
 * Result holding the SearchBookForSale entries found by a search. The list starts empty, so
 * getBooks returns a usable list when the response carries none.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.SearchBookForSale;

import java.util.ArrayList;

public class SeacrhBooksForSaleResult extends Result {

	private static final long serialVersionUID = 1L;

	private ArrayList<SearchBookForSale> books = new ArrayList<SearchBookForSale>();

	/**
	 * @return the books
	 */
	public ArrayList<SearchBookForSale> getBooks() {
		return books;
	}

	/**
	 * @param books
	 *            the books to set
	 */
	public void setBooks(ArrayList<SearchBookForSale> books) {
		this.books = books;
	}

}

/*
 * Singly linked FIFO of ints: enqueue links at the tail, dequeue unlinks the head, throws
 * NoSuchElementException when empty, and clears tail once the last node goes.
 */
package app.backup;

import java.util.NoSuchElementException;

/**
 * 整数链表队列
 */
class IntQueue {

	// 队头指针
	private IntNode head;
	// 队尾指针
	private IntNode tail;

	private static class IntNode {

		private IntNode next;
		private int value;

		private IntNode(int value) {
			this.value = value;
		}
	}

	void enqueue(int value) {
		IntNode node = new IntNode(value);
		if (tail != null) {
			tail.next = node;
		}
		tail = node;
		if (head == null) {
			head = node;
		}
	}

	boolean isEmpty() {
		return head == null;
	}

	int dequeue() {
		if (head == null) {
			throw new NoSuchElementException();
		}
		int value = head.value;
		head = head.next;
		if (head == null) {
			tail = null;
		}
		return value;
	}
}

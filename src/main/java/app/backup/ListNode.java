/*
 * Keeps nodes in a circular singly linked list whose ring starts and ends at a sentinel, which is
 * itself a node. Each node records the context that hosts it and reports flags that decide which
 * other contexts count as its owner. The sentinel tracks three markers: head, tail and cursor.
 * Each insert method links the new node after one of the markers and then moves the markers.
 * removeNode pulls any marker that sat on the removed node back to that node's predecessor, so the
 * markers stay in the ring.
 */
package app.backup;

public abstract class ListNode
{
    // Sentinel of a circular singly linked list; head, tail and cursor mark the insertion points
    static class ListSentinel extends app.backup.ListNode
    {
        /**
         * All three markers start on the sentinel itself, which is how an empty list is
         * represented.
         */
        private  app.backup.ListNode head=this;
        private  app.backup.ListNode  tail=this;
        private  app.backup.ListNode  cursor=this;
        /**
         * The sentinel answers every node query with an empty value (no details, not excluded,
         * null, 0) so it can sit in the ring like any other node.
         */
        @Override
        protected void appendDetails(StringBuffer stringbuffer)
        {
        }

        @Override
        public boolean isExcluded(String name)
        {
                return false;
        }

        @Override
        public Object loadObject(Class c)
        {
                return null;
        }

        @Override
        public Object[] listLoadedObjects()
        {
                return null;
        }

        @Override
        public byte[] getResourceBytes(String name)
        {
                return null;
        }

        @Override
        public Object[] getSavedObjects()
        {
                return null;
        }

        @Override
        public int getFlags()
        {
                return 0;
        }

        @Override
        public String getLoaderName()
        {
                return null;
        }

        @Override
        public String getCodeSource()
        {
                return null;
        }

        @Override
        public void defineResource(String name, byte[] resdata)
        {
        }

        @Override
        public void setFlags(int flags)
        {
        }

        @Override
        public String getSourceName()
        {
                return null;
        }

        @Override
        public void setHint(String source)
        {
        }

        ListSentinel(app.backup.NodeOwner owner)
        {
                super(owner);
                // Field initializers have already run here, so cursor is the sentinel and this
                // points the sentinel at itself, closing the empty ring.
                cursor.next=this;
        }

        app.backup.ListNode getSelf()
        {
            return this;
        }

        app.backup.ListNode getFirst()
        {
            return this.head;
        }

        app.backup.ListNode getLast()
        {
            return this.head;
        }

        app.backup.ListNode getFirstNode()
        {
            return this.tail;
        }

        app.backup.ListNode getLastNode()
        {
            return this.tail;
        }

        app.backup.ListNode getCursor()
        {
            return this.cursor;
        }

        /**
         * Links node right after head and makes it the new head, so repeated calls keep insertion
         * order. Starting empty, inserting A then B gives sentinel->A->B->sentinel with head, tail
         * and cursor all on B. Tail and cursor move along only while they share head's position.
         */
        void insertAtFront(app.backup.ListNode node)
        {
            node.next= this.head.next;
            this.head.next =node;
            if(this.head==this.tail)
            {
                this.tail=node;
                if(this.head==this.cursor)
                    this.cursor=node;
            }
            this.head=node;
        }

        /**
         * Links node after tail and makes it the tail; the cursor follows only if it was on the
         * tail. Head is not moved.
         */
        void insertAtBack(app.backup.ListNode node)
        {
            node.next= this.tail.next;
            this.tail.next =node;
            if(this.tail==this.cursor)
                this.cursor=node;
            this.tail=node;
        }

        /**
         * Links node after the cursor and points it back at the sentinel, so it becomes the end of
         * the ring and the new cursor. Head and tail are left where they were.
         */
        void linkBeforeSentinel(app.backup.ListNode node)
        {
            node.next= this;
            this.cursor.next =node;
            this.cursor=node;
        }

        /**
         * Counts the next hops from from until to is reached; equal arguments give 0. The to node
         * must be reachable from from, or the loop never ends.
         */
        static int countNodesUntil(app.backup.ListNode from, app.backup.ListNode to)
        {
                int i = 0;
                while (from != to)
                {
                        i++;
                        from = from.next;
                }
                return i;
        }

        /**
         * Scans from the sentinel and stops on reaching it again, so a node that is not in the
         * list is a no-op. Example: in sentinel->A->B with tail on B, removing B sets A.next to
         * the sentinel and moves tail back to A.
         */
        void removeNode(app.backup.ListNode node)
        {
                app.backup.ListNode prev = this;
                app.backup.ListNode current;
                while ((current = prev.next) != this)
                {
                        if (current == node)
                        {
                                prev.next = current.next;
                                if (current == this.head)
                                {
                                    head = prev;
                                }
                                if (current == tail)
                                {
                                    tail = prev;
                                }
                                if (current == cursor)
                                {
                                    cursor = prev;
                                }
                                return;
                        }
                        prev = prev.next;
                }
        }
    }

    /**
     * Null until the node is linked into a ring.
     */
    app.backup.ListNode next;
    protected app.backup.ListContext host;

    protected ListNode(app.backup.ListContext owner)
    {
        host =owner;
        next = null;
    }

    final app.backup.ListNode getNext()
    {
        return next ;
    }

    void onDetach()
    {
    }

    /**
     * Produces class name, "@", hex hash code, then "[" with the flag text and subclass details
     * and a closing "]".
     */
    @Override
    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer(this.getClass().getName());
        stringbuffer.append("@");
        stringbuffer.append(Integer.toHexString(this.hashCode()));
        stringbuffer.append("[");
        stringbuffer.append(app.backup.ClassFlags.flagsToString(this.getFlags()));
        this.appendDetails(stringbuffer);
        stringbuffer.append("]");
        return stringbuffer.toString();
    }

    protected abstract void appendDetails(StringBuffer stringbuffer);

    public app.backup.ListContext getHost()
    {
        return host;
    }

    /**
     * A global flag matches any context and a local flag matches only the very same host.
     * Otherwise the two owner keys are compared, and two null keys count as equal. Only when the
     * keys differ and the flags allow delegation is the other context asked whether it accepts
     * this host.
     */
    public boolean isSameOwner(app.backup.ListContext lc)
    {
        int flags = this.getFlags();
        if (app.backup.ClassFlags.isGlobal(flags))
        {
                return true;
        }
        else if (app.backup.ClassFlags.isLocal(flags))
        {
                return lc == host;
        }
        else
        {
                String hostKey = host.getOwnerKey();
                String otherKey = lc.getOwnerKey();
                boolean same = false;
                if (hostKey == null)
                {
                        same = otherKey == null;
                }
                else
                {
                    same = hostKey.equals(otherKey);
                }
                if (!same && app.backup.ClassFlags.allowsDelegation(flags))
                {
                    return lc.accepts(host);
                }
                return same;
        }
    }
    public abstract int getFlags();
    public abstract void setFlags(int flags);
    /**
     * Checks the class by its fully qualified name through isExcluded.
     */
    public boolean isExcludedClass(Class c)
    {
        return isExcluded(c.getName());
    }
    public abstract boolean isExcluded(String name);

    public abstract Object loadObject(Class c)
            throws ClassNotFoundException;

    public abstract Object[] listLoadedObjects()
            throws ClassNotFoundException;

    public abstract Object[] getSavedObjects();

    public abstract String getLoaderName();

    public abstract String getCodeSource();

    public abstract String getSourceName();

    public abstract void setHint(String source);

    public abstract byte[] getResourceBytes(String name);

    public abstract void defineResource(String name, byte resdata[]);
}

/*
 * Stores elements in a chain of fixed-size arrays: each chunk has blockSize element slots plus one
 * extra slot that links to the next chunk. add always writes into the tail chunk and starts a new
 * one when it is full. The read methods walk from head, stop at the first null slot or at the
 * first element their callback accepts, and follow the link slot otherwise. Nothing is
 * synchronized, so a writer and a reader running at the same time need outside coordination.
 */
package unnamed;

import org.reactivestreams.Subscriber;

import io.reactivex.Observer;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.util.NotificationLite;

/**
 * A buffer holding elements in linked fixed-size chunks with no atomic guarantees.
 */
public class ChunkedBuffer<T> {

    /**
     * Redeclares test without a throws clause, so forEachWhile can call it without handling
     * checked exceptions.
     */
    public interface ChunkPredicate<T> extends Predicate<T> {
        @Override
        boolean test(T value);
    }

    public final int blockSize;

    /**
     * The first chunk, fixed for the life of the buffer; every traversal starts here.
     */
    public final Object[] head;

    /**
     * The chunk currently being filled, which starts out as head.
     */
    public Object[] tail;

    /**
     * Number of used slots in the tail chunk, from 0 to blockSize.
     */
    public int index;

    public ChunkedBuffer(int blockSize) {
        this.blockSize = blockSize;
        // One slot beyond blockSize holds the link to the next chunk; it stays null on the last
        // chunk.
        head = new Object[blockSize + 1];
        tail = head;
    }

    /**
     * Replays stored notifications to the observer in order and returns true once acceptFull
     * reports a terminal (complete or error) notification. Returns false if the stored items run
     * out first.
     */
    public <U> boolean containsItem(Observer<? super U> observer) {
        Object[] nodes = this.head;
        int blockSize = this.blockSize;

        Object[] next;
        for (; ; ) {
            if (nodes == null) {
                return false;
            }

            for (int i = 0; i < blockSize; i++) {
                Object item = nodes[i];

                // Empty slots occur only in the tail chunk, whose link is null, so breaking here
                // ends the walk. A null stored through add would end it early in the same way.
                if (item == null) {
                    break;
                }

                if (NotificationLite.acceptFull(item, observer)) {
                    return true;
                }
            }

            // the last slot of each chunk links to the next chunk
            next = (Object[]) nodes[blockSize];
            nodes = next;
        }
    }

    /**
     * Same walk as containsItem, but it delivers to a Reactive Streams Subscriber.
     */
    public <U> boolean containsItemMatching(Subscriber<? super U> predicate) {
        Object[] nodes = this.head;
        int blockSize = this.blockSize;

        Object[] next;
        for (; ; ) {
            if (nodes == null) {
                return false;
            }

            for (int i = 0; i < blockSize; i++) {
                Object item = nodes[i];

                if (item == null) {
                    break;
                }

                if (NotificationLite.acceptFull(item, predicate)) {
                    return true;
                }
            }

            next = (Object[]) nodes[blockSize];
            nodes = next;
        }
    }

    public void add(T value) {
        int index = this.index;
        int blockSize = this.blockSize;

        // With blockSize 4, the first four adds fill slots 0 to 3 and leave index at 4. The fifth
        // add links a new chunk into slot 4, writes to its slot 0 and sets index to 1.
        if (index == blockSize) {
            Object[] next = new Object[blockSize + 1];
            tail[blockSize] = next;
            tail = next;
            index = 0;
        }

        tail[index] = value;
        this.index = index + 1;
    }

    /**
     * Stops at the first element for which the predicate returns true, and otherwise visits every
     * stored element.
     */
    public void forEachWhile(ChunkPredicate<? super T> predicate) {
        Object[] nodes = this.head;
        int blockSize = this.blockSize;

        Object[] next;
        do {
            if (nodes == null) {
                break;
            }

            for (int i = 0; i < blockSize; i++) {
                Object item = nodes[i];

                if (item == null) {
                    break;
                }

                if (predicate.test((T) item)) {
                    return;
                }
            }

            next = (Object[]) nodes[blockSize];
            nodes = next;
        }
        while (true);
    }

    /**
     * Like forEachWhile, but it passes the extra state to each test and lets exceptions from the
     * predicate propagate.
     */
    public <S> void forEachWithArg(S state, BiPredicate<? super S, ? super T> predicate) throws Exception {
        Object[] nodes = this.head;
        int blockSize = this.blockSize;

        Object[] next;
        for (; ; ) {
            if (nodes == null) {
                return;
            }

            for (int i = 0; i < blockSize; i++) {
                Object item = nodes[i];

                if (item == null) {
                    return;
                }

                if (predicate.test(state, (T) item)) {
                    return;
                }
            }

            next = (Object[]) nodes[blockSize];
            nodes = next;
        }
    }

    /**
     * Overwrites head slot 0 without changing index. On an empty buffer the next add therefore
     * writes over this value.
     */
    public void setFirst(T value) {
        head[0] = value;
    }
}

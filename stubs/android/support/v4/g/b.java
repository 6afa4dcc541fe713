// Stand-in for the support library's CircularArray, under the shrunk names the app uses:
// b(int) capacity, a(E) add last, b() size, b(int) get, a() last, a(int) drop the n oldest.
package android.support.v4.g;

public class b<E> {
    private Object[] elements;
    private int head;
    private int size;

    public b(int capacity) {
        elements = new Object[Math.max(1, capacity)];
    }

    public void a(E element) {
        if (size == elements.length) {
            Object[] grown = new Object[elements.length * 2];
            for (int i = 0; i < size; i++) {
                grown[i] = elements[(head + i) % elements.length];
            }
            elements = grown;
            head = 0;
        }
        elements[(head + size) % elements.length] = element;
        size++;
    }

    public int b() {
        return size;
    }

    @SuppressWarnings("unchecked")
    public E b(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return (E) elements[(head + index) % elements.length];
    }

    public E a() {
        if (size == 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return b(size - 1);
    }

    public void a(int count) {
        if (count > size) {
            throw new ArrayIndexOutOfBoundsException(count);
        }
        for (int i = 0; i < count; i++) {
            elements[(head + i) % elements.length] = null;
        }
        head = (head + count) % elements.length;
        size -= count;
    }
}

// Stand-in for the showcase library of package b.a.a.a, which no registry here serves: the
// settings of a tour.
package b.a.a.a;

public class i {
    long delay;
    int padding;

    // Wait before the next item is shown, in ms.
    public void a(long delay) {
        this.delay = delay;
    }

    // Room left around the highlighted view, in px.
    public void a(int padding) {
        this.padding = padding;
    }
}

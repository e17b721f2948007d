// Stand-in for the data-binding runtime: the component handed to bindings (no per-component adapters here).
package android.databinding;

public interface DataBindingComponent {
}

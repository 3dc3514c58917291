// Stands in for androidx.databinding.DataBindingComponent, which the data-binding compiler generates
// in a real build. The app's binding adapters are all static, so the component has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}

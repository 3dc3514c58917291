// Stands in for androidx.databinding.DataBinderMapperImpl, which the data-binding compiler generates
// in a real build: DataBindingUtil loads it to find the app's binding classes. It merges the app's
// mapper (whose dependencies bring in the other modules' mappers).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.norrivan.presentation.DataBinderMapperImpl());
    }
}

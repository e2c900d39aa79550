package androidx.databinding

/** The data-binding compiler would generate this; no binding adapters need a component here. */
interface DataBindingComponent

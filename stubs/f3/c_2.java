// Stands in for the mobile ads SDK's OnInitializationCompleteListener.
package f3;

public interface c_2 {
    void a(b_2 initializationStatus);
}

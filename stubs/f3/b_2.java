// Stands in for the mobile ads SDK's InitializationStatus (no adapters here).
package f3;

public class b_2 {
}

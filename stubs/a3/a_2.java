// Stands in for the mobile ads SDK's AdError.
package a3;

public class a_2 {
}

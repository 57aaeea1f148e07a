// Stands in for the mobile ads SDK's FullScreenContentCallback (c(error): the ad failed to show).
package a3;

public abstract class l_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void e() {
    }
}

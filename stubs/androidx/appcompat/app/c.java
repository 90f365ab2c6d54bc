// Stand-in for AndroidX appcompat's AppCompatActivity under its shrunk name c.
package androidx.appcompat.app;

public class c extends AppCompatActivity {
}

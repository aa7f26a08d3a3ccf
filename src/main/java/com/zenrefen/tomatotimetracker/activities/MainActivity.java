package com.zenrefen.tomatotimetracker.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the program's MainActivity until it is moved into this package: the lock and boot
 * services only start it.
 */
public class MainActivity extends AppCompatActivity {
}

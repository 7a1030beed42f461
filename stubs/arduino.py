#!/usr/bin/env python3
"""Stand-in for the Arduino with four load cells, played on a pseudo-terminal linked from /dev/ttyACM0.

Usage: python3 stubs/arduino.py READINGS_FILE   (as root: it writes the link in /dev)

Like an Arduino, which restarts when its port is opened, it waits until the program has opened the port
at 9600 baud; then it sends the file's lines, each "r1 r2 r3 r4" (raw readings 0 to 1023) and a newline,
about 60 a second, and again from the top, until it is ended. The file is read anew at each pass.
"""
import os
import pty
import signal
import sys
import termios
import time
import tty

LINK = "/dev/ttyACM0"


def end(*_):
    sys.exit(0)


master, slave = pty.openpty()
tty.setraw(slave)
if os.path.islink(LINK):
    os.remove(LINK)
os.symlink(os.ttyname(slave), LINK)
signal.signal(signal.SIGTERM, end)
signal.signal(signal.SIGINT, end)
try:
    while termios.tcgetattr(slave)[5] != termios.B9600:
        time.sleep(0.05)
    while True:
        with open(sys.argv[1]) as readings:
            for line in readings:
                os.write(master, (line.strip() + "\n").encode())
                time.sleep(1 / 60)
finally:
    os.remove(LINK)

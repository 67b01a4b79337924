#!/bin/sh
# Stand-in for /opt/SUNWsrs/bin/FRUIDMail.sh, which mails the FRUID data file it is
# given: delivers the file into the local mailbox folder MAILBOX, one file a message, and exits 0.
MAILBOX=/var/tmp/esmc/mailbox
mkdir -p "$MAILBOX" || exit 1
cp "$1" "$MAILBOX/fruid.$(date +%Y%m%d%H%M%S).$$" || exit 1
exit 0

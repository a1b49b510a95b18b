/* Stand-in for the card reader's library SynIDCardAPI (a device these machines lack), with only the
 * functions that IDCard calls. It acts as a reader on USB port 1001. The card lying on the reader is the
 * text file dll/card.txt: one field a line in IDCardData's order (reserved left out), in GBK like the
 * reader's own text, the last line the path of the photo JPEG. Without that file there is no card.
 * An open port won't open again until it is closed. */
#include <stdio.h>
#include <string.h>

#define CARD "dll/card.txt"

/* IDCardData's fields, in bytes */
static const int sizes[] = {32, 6, 20, 18, 72, 38, 32, 18, 18, 38, 255};

static int open_port;

static int no_card(void) {
    FILE *f = fopen(CARD, "rb");
    if (f == NULL) return 1;
    fclose(f);
    return 0;
}

int Syn_FindReader(void) { return 1001; }
int Syn_GetCOMBaudEx(int iPort) { return 115200; }
int Syn_SetSexType(int type) { return 0; }
int Syn_SetNationType(int type) { return 0; }
int Syn_SetBornType(int type) { return 0; }
int Syn_SetUserLifeBType(int type) { return 0; }
int Syn_SetUserLifeEType(int type, int khar) { return 0; }
int Syn_SetPhotoType(int type) { return 0; }
int Syn_OpenPort(int iPort) {
    if (open_port) return 1;
    open_port = iPort;
    return 0;
}
int Syn_ClosePort(int iPort) { open_port = 0; return 0; }
int Syn_SetMaxRFByte(int iPort, int ucByte, int ucFlag) { return 0; }
int Syn_StartFindIDCard(int iPort, void *pucIIN, int iIfOpen) { return no_card(); }
int Syn_SelectIDCard(int iPort, void *pucSN, int iIfOpen) { return no_card(); }

int Syn_ReadMsg(int iPort, int iIfOpen, unsigned char *data) {
    char line[256];
    int i;
    FILE *f = fopen(CARD, "rb");
    if (f == NULL) return 1;
    memset(data, 0, 547);
    for (i = 0; i < 11; data += sizes[i++]) {
        if (i != 9 && fgets(line, sizeof line, f) != NULL) {
            line[strcspn(line, "\r\n")] = '\0';
            strncpy((char *) data, line, sizes[i]);
        }
    }
    fclose(f);
    return 0;
}

/*
 * Mutable value holder for a card whose public fields start with fixed defaults; toString prints
 * only the id, e.g. "[CardStatus Id = UNKNOWN]" for a fresh instance.
 */
package tv.belsario.repackaged;

public class CardStatus {
	public enum Visibility {
		HIDDEN, SHOWING
	};

	public String cardId = "UNKNOWN";
	public String purchaseUrl = "http://www.amazon.com/Veuve-Clicquot-Yellow-Label-Champagne/dp/B00LCIU7DE/ref=sr_1_1?ie=UTF8&qid=1430848282&sr=8-1&keywords=champagne";
	public String imageUrl = "http://greatwinenews.com/vineyard/uploads/2012/11/2010_J-bottle-montage_300dpi-1.jpg";

	@Override
	public String toString() {
		return "[CardStatus Id = " + cardId + "]";
	}
}

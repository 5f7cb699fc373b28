/*
 * Encodes a set whose items must all be AttributeValueEncoder objects. The children are written
 * into a separate writer, that writer's tag is written, and its bytes are then copied into the
 * outer writer.
 */
package DortaVio;

class SetOfAttributeValuesEncoder extends AbstractSetEncoder {
	public SetOfAttributeValuesEncoder() {
		tag = 49;
	}
	
	@Override
	public void encode(BinaryWriter2 writer) throws WriteException {
		BinaryWriter2 setWriter = new BinaryWriter2();
		
		// Write the children.
		for (int i = 0; i < items.size(); i++) {
			// Any other item type throws before anything reaches the outer writer, because the
			// children go into setWriter first.
			if (!(items.get(i) instanceof AttributeValueEncoder))
				throw new WriteException(222, "Type validation error in SetOfAttributeValues.");
			
			AttributeValueEncoder item = (AttributeValueEncoder)items.get(i);
			item.encode(setWriter);
		}
		
		setWriter.writeTag(tag);
		writer.writeBytes(setWriter.toByteArray());
	}
	
	@Override
	protected EncoderBase createItemEncoder() {
		return new AttributeValueEncoder();
	}
}

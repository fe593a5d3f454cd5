# Stand-in for the ruby-debug-base19x gem that the debugger needs: a gem of that name and version, with no code.
Gem::Specification.new do |s|
  s.name = 'ruby-debug-base19x'
  s.version = '0.11.26'
  s.summary = 'Stand-in for ruby-debug-base19x'
  s.authors = ['Ruby plug-in']
  s.files = []
end
